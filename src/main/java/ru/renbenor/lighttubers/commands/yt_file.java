/*
 * Announces a player's channel for the yt command and limits how often it can be repeated, using
 * per-name entries in youtubers.yml. onCommand sends the configured chat lines, plus titles when
 * enabled, to every online player and stamps the sender's time in the shared
 * Main.YTSTREAM_COOLDOWN map. onCommandProcessYT runs on the preprocess event, before dispatch,
 * and cancels the command while that stamp plus the sender's cooldown lies in the future. The
 * listener only reads the map, so nothing is blocked until onCommand has stamped the player once.
 */
package ru.renbenor.lighttubers.commands;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.ConfigVariables;
import ru.renbenor.lighttubers.utils.Configs;

public class yt_file implements CommandExecutor, Listener {
    private final Main plugin;

    public yt_file(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // youtubers.yml is fetched on every call, so edits to it apply without reloading
        // ConfigVariables.
        FileConfiguration getYouTubersConfig = Configs.getFile("youtubers.yml");
        if (command.getName().equalsIgnoreCase("yt")) {
            if (args.length == 0) {
                if (!sender.hasPermission("LightTubers.yt")) {
                    return true;
                }
                String channelFromConfig = getYouTubersConfig.getString("users." + sender.getName() + ".channel");
                String linkFromConfig = getYouTubersConfig.getString("users." + sender.getName() + ".link");

                // A player without both entries gets no message at all, and returning true
                // suppresses Bukkit's usage text.
                if (channelFromConfig == null || linkFromConfig == null)
                    return true;

                final Player player = (Player) sender;

                for (final var online : Bukkit.getOnlinePlayers()) {
                    // Each chat line is sent to each online player, and the title and timestamp
                    // repeat for every line. With an empty chat list nothing is sent and no
                    // cooldown starts.
                    ConfigVariables.message_descriptions_youtube_command_chat.forEach(e -> {
                        online.sendMessage(Main.hex(e).replace("%player%", sender.getName()).replace("%channel%", Main.hex(channelFromConfig)).replace("%link%", linkFromConfig));

                        if (ConfigVariables.commandssettings_titles_enable) {
                            online.sendTitle(
                                    Main.hex(ConfigVariables.message_descriptions_youtube_command_title).replace("%player%", sender.getName()).replace("%channel%", Main.hex(channelFromConfig)).replace("%link%", linkFromConfig),
                                    Main.hex(ConfigVariables.message_descriptions_youtube_command_subtitle).replace("%player%", sender.getName()).replace("%channel%", Main.hex(channelFromConfig)).replace("%link%", linkFromConfig),
                                    ConfigVariables.commandssettings_titles_fadein,
                                    ConfigVariables.commandssettings_titles_stay,
                                    ConfigVariables.commandssettings_titles_fadeout
                            );
                        }

                        // The same key is overwritten each time, so the stored value is the time
                        // of the last line sent.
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
        // Takes the text before the first space and drops the leading slash, so "/YT now" yields
        // "YT", which still matches.
        String command = e.getMessage().split(" ", 2)[0].substring(1);
        if (!command.equalsIgnoreCase("yt")) return;

        if (!e.getPlayer().hasPermission("LightTubers.yt")) {
            return;
        }

        FileConfiguration getYouTubersConfig = Configs.getFile("youtubers.yml");
        final long commandssettings_cooldown = getYouTubersConfig.getLong("users." + e.getPlayer().getName() + ".cooldown");

        // getLong yields 0 for a missing entry, so players without a cooldown value are never
        // blocked.
        if (commandssettings_cooldown == 0) {
            return;
        }
        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) == null) {
            return;
        }

        // The cooldown is in seconds: a last use at 10,000 ms with cooldown 30 blocks until 40,000
        // ms, and at 25,500 ms the notice shows 14 because integer division drops the fraction.
        // Cancelling here keeps onCommand from running, so the stamp is not refreshed.
        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (commandssettings_cooldown * 1000)
                > System.currentTimeMillis()) {
            e.setCancelled(true);

            String time = ((Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (commandssettings_cooldown * 1000)) - System.currentTimeMillis()) / 1000 + "";

            // An empty message only disables the notice; the command stays cancelled.
            if (!Objects.equals(ConfigVariables.message_player_cooldowns, "")) {
                e.getPlayer().sendMessage(Main.hex(ConfigVariables.message_player_cooldowns).replace("%time%", time));
            }
        }
    }
}
