/*
 * Gives the same announcement and cooldown as the file-based yt command, but takes channel, link
 * and cooldown from the sender's effective permission nodes instead of a data file. onCommand
 * takes the suffixes of lighttubers.channel. and lighttubers.link. nodes, broadcasts the
 * configured chat lines and optional title, and stamps Main.YTSTREAM_COOLDOWN. onCommandProcessYT
 * runs before dispatch, reads a lighttubers.cooldown. node and cancels the command while the stamp
 * plus that many seconds lies in the future.
 */
package ru.renbenor.lighttubers.commands;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.ConfigVariables;

public class yt_perms implements CommandExecutor, Listener {
    private final Main plugin;

    public yt_perms(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (command.getName().equalsIgnoreCase("yt")) {
            if (args.length == 0) {
                if (!sender.hasPermission("LightTubers.yt")) {
                    return true;
                }
                String channel = null;
                String link = null;

                // A node "lighttubers.channel.mychan" gives channel "mychan". When several nodes
                // share a prefix, whichever the permission set yields last wins.
                for (final var permis : sender.getEffectivePermissions()) {
                    String permission = permis.getPermission();
                    if (permission.startsWith("lighttubers.channel.")) {
                        channel = permission.replace("lighttubers.channel.", "");
                    }
                    if (permission.startsWith("lighttubers.link.")) {
                        link = permission.replace("lighttubers.link.", "");
                    }
                }

                // Returning false makes Bukkit print the command's usage text, unlike the silent
                // return for a missing permission.
                if (channel == null || link == null) {
                    return false;
                }

                for (final var online : Bukkit.getOnlinePlayers()) {
                    final Player player = (Player) sender;

                    // The channel is shown upper-cased, so "mychan" becomes "MYCHAN", while the
                    // link is used unchanged. Both are copied into locals that are never
                    // reassigned so the lambda below can capture them.
                    String finalChannel = channel.toUpperCase();
                    String finalLink = link;
                    // The title and timestamp repeat for each chat line. An empty chat list sends
                    // nothing and starts no cooldown.
                    ConfigVariables.message_descriptions_youtube_command_chat.forEach(e -> {
                        online.sendMessage(Main.hex(e).replace("%player%", sender.getName()).replace("%channel%", Main.hex(finalChannel)).replace("%link%", finalLink));

                        if (ConfigVariables.commandssettings_titles_enable) {
                            online.sendTitle(Main.hex(ConfigVariables.message_descriptions_youtube_command_title).replace("%player%", sender.getName()).replace("%channel%", Main.hex(finalChannel)).replace("%link%", finalLink),
                                    Main.hex(ConfigVariables.message_descriptions_youtube_command_subtitle).replace("%player%", sender.getName()).replace("%channel%", Main.hex(finalChannel)).replace("%link%", finalLink),
                                    ConfigVariables.commandssettings_titles_fadein, ConfigVariables.commandssettings_titles_stay, ConfigVariables.commandssettings_titles_fadeout);
                        }
                        Main.YTSTREAM_COOLDOWN.put(player.getUniqueId(), System.currentTimeMillis());
                    });
                }
                return true;
            }
        }

        return false;
    }

    @EventHandler
    public void onCommandProcessYT(PlayerCommandPreprocessEvent e) {
        String command = e.getMessage().split(" ", 2)[0].substring(1);
        if (!command.equalsIgnoreCase("yt")) return;

        if (!e.getPlayer().hasPermission("LightTubers.yt")) {
            return;
        }
        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) == null) {
            return;
        }

        // Stays 0 when there is no cooldown node, so the check below never blocks.
        long cooldown = 0;

        for (var permis : e.getPlayer().getEffectivePermissions()) {
            String permission = permis.getPermission();
            if (permission.startsWith("lighttubers.cooldown.")) {
                // The suffix must be a plain integer; anything else makes Long.parseLong throw
                // NumberFormatException.
                cooldown = Long.parseLong(permission.replace("lighttubers.cooldown.", ""));
            }
        }
        // A stamp at 5,000 ms with node lighttubers.cooldown.60 blocks until 65,000 ms, and at
        // 20,000 ms the notice shows 45.
        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (cooldown * 1000)
                > System.currentTimeMillis()) {
            e.setCancelled(true);

            String time = ((Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (cooldown * 1000)) - System.currentTimeMillis()) / 1000 + "";

            // An empty message skips the notice while the command stays cancelled.
            if (!Objects.equals(ConfigVariables.message_player_cooldowns, "")) {
                e.getPlayer().sendMessage(Main.hex(ConfigVariables.message_player_cooldowns).replace("%time%", time));
            }
        }
    }
}
