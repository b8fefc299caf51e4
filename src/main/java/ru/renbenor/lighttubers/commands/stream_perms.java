/*
 * Runs the same broadcast and cooldown as the file-based stream command, but takes channel, link
 * and cooldown from the sender's lighttubers.channel., lighttubers.link. and lighttubers.cooldown.
 * permission nodes. The executor announces to every online player and stamps the sender in
 * Main.YTSTREAM_COOLDOWN. The preprocess listener sees /stream before the executor and cancels it
 * while the stamp plus the cooldown, in seconds, is still ahead.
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
import org.bukkit.permissions.PermissionAttachmentInfo;

import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.ConfigVariables;

public class stream_perms implements CommandExecutor, Listener {

    private final Main plugin;
    public stream_perms(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (command.getName().equalsIgnoreCase("stream")) {
            if (args.length == 0) {
                if(!sender.hasPermission("LightTubers.stream")) return true;
                
                String channel = null;
                String link = null;
                // When several nodes share a prefix, the last one iterated wins.
                for (PermissionAttachmentInfo permis : sender.getEffectivePermissions()) {
                    String permission = permis.getPermission();
                    if(permission.startsWith("lighttubers.channel.")) {channel = permission.replace("lighttubers.channel.", "");}
                    if(permission.startsWith("lighttubers.link.")) {link = permission.replace("lighttubers.link.", "");}
                }
                // A missing channel or link returns false, so Bukkit shows the usage message,
                // while the file variant returns true and stays silent.
                if(channel == null || link == null) return false;


                for (Player online : Bukkit.getOnlinePlayers()) {
                    Player player = (Player) sender;
                    // Uppercased to restore the casing that add used for the channel node.
                    String finalChannel = channel.toUpperCase();
                    String finalLink = link;
                    ConfigVariables.message_descriptions_stream_command_chat.forEach(e -> {
                        online.sendMessage(Main.hex(e)
                                .replace("%player%", sender.getName())
                                .replace("%channel%", Main.hex(finalChannel))
                                .replace("%link%", finalLink)
                        );
                        // The title and stamp repeat once per chat line and per recipient. The
                        // stamp always belongs to the sender, so each repeat only moves it forward
                        // by the time passed.
                        if (ConfigVariables.commandssettings_titles_enable) {
                            online.sendTitle(Main.hex(ConfigVariables.message_descriptions_stream_command_title)
                                    .replace("%player%", sender.getName())
                                    .replace("%channel%", Main.hex(finalChannel))
                                    .replace("%link%", finalLink),
                                    Main.hex(ConfigVariables.message_descriptions_stream_command_subtitle)
                                    .replace("%player%", sender.getName())
                                    .replace("%channel%", Main.hex(finalChannel))
                                    .replace("%link%", finalLink),
                                    ConfigVariables.commandssettings_titles_fadein,
                                    ConfigVariables.commandssettings_titles_stay,
                                    ConfigVariables.commandssettings_titles_fadeout
                            );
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
    public void onCommandProcessSTREAM(PlayerCommandPreprocessEvent event) {
        if(!event.getMessage().split(" ", 2)[0].substring(1).equalsIgnoreCase("stream")) return;
        if(!event.getPlayer().hasPermission("LightTubers.stream")) return;

        // Without a stamp the sender has never broadcast, so the permission scan is skipped.
        if(Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) == null) return;

        long cooldown = 0;
        // A cooldown node with a non-numeric suffix makes parseLong throw. With no cooldown node,
        // cooldown stays 0, so a stamp taken in the past never blocks.
        for (PermissionAttachmentInfo permis : event.getPlayer().getEffectivePermissions()) {
            String permission = permis.getPermission();
            if(permission.startsWith("lighttubers.cooldown.")) {cooldown = Long.parseLong(permission.replace("lighttubers.cooldown.", ""));}
        }

        // Example: a stamp at 10,000 ms, the node lighttubers.cooldown.30 and now at 25,000 ms
        // leave 15,000 ms, shown as 15.
        if(Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) + cooldown*1000 > System.currentTimeMillis()) {
            event.setCancelled(true);
            String time = ((Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) + cooldown*1000 - System.currentTimeMillis())/1000L) + "";
            // An empty cooldown message only hides the text; the command is still cancelled.
            if(!Objects.equals(ConfigVariables.message_player_cooldowns, "")) {
                event.getPlayer().sendMessage(Main.hex(ConfigVariables.message_player_cooldowns).replace("%time%", time));
            }
        }
    }
}
