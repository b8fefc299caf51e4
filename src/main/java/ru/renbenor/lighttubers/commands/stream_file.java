/*
 * Broadcasts a tuber's stream announcement and enforces its cooldown, reading channel, link and
 * cooldown from users.<name> in youtubers.yml. The executor sends the configured chat lines, and
 * optionally a title, to every online player, then stamps the sender's time in
 * Main.YTSTREAM_COOLDOWN. The preprocess listener sees the command before the executor does and
 * cancels it while that stamp plus the cooldown still lies ahead.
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

public class stream_file implements CommandExecutor, Listener {

    private final Main plugin;
    public stream_file(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration getYouTubersConfig = Configs.getFile("youtubers.yml");
        if (command.getName().equalsIgnoreCase("stream")) {
            // Only a bare /stream broadcasts; with arguments the method falls through to false.
            if (args.length == 0) {

                // A sender without the permission, or with no channel or link stored, is ignored
                // without a message.
                if(!sender.hasPermission("LightTubers.stream")) return true;
                String channelFromConfig = getYouTubersConfig.getString("users." + sender.getName() + ".channel");
                String linkFromConfig = getYouTubersConfig.getString("users." + sender.getName() + ".link");

                if(channelFromConfig == null || linkFromConfig == null) return true;

                Player player = (Player) sender;
                for (Player online : Bukkit.getOnlinePlayers()) {
                    ConfigVariables.message_descriptions_stream_command_chat.forEach(e -> {
                        online.sendMessage(Main.hex(e)
                                .replace("%player%", sender.getName())
                                .replace("%channel%", Main.hex(channelFromConfig))
                                .replace("%link%", linkFromConfig)
                        );
                        // The title and the cooldown stamp sit inside the per-line loop, so they
                        // repeat for every chat line and every recipient. With an empty chat list,
                        // no title is sent and no stamp is recorded.
                        if (ConfigVariables.commandssettings_titles_enable) {
                            online.sendTitle(Main.hex(ConfigVariables.message_descriptions_stream_command_title)
                                    .replace("%player%", sender.getName())
                                    .replace("%channel%", Main.hex(channelFromConfig))
                                    .replace("%link%", linkFromConfig),
                                    Main.hex(ConfigVariables.message_descriptions_stream_command_subtitle)
                                    .replace("%player%", sender.getName())
                                    .replace("%channel%", Main.hex(channelFromConfig))
                                    .replace("%link%", linkFromConfig),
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
        // Compares the first word without its slash, so /stream with arguments is checked as well,
        // but aliases are not.
        if(!event.getMessage().split(" ", 2)[0].substring(1).equalsIgnoreCase("stream")) return;
        if(!event.getPlayer().hasPermission("LightTubers.stream")) return;
        FileConfiguration getYouTubersConfig = Configs.getFile("youtubers.yml");
        

        long commandssettings_cooldown = getYouTubersConfig.getLong("users." + event.getPlayer().getName() + ".cooldown");
        // getLong gives 0 for a missing cooldown, which turns the check off. A player with no
        // stamp has never broadcast, so there is nothing to wait for.
        if(commandssettings_cooldown == 0) return;
        if(Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) == null) return;
        // The cooldown is in seconds. Example: a stamp at 10,000 ms, a cooldown of 60 and now at
        // 25,500 ms leave 44,500 ms, shown as 44 after integer division.
        if(Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) + commandssettings_cooldown*1000 > System.currentTimeMillis()) {
            event.setCancelled(true);
            String time = ((Main.YTSTREAM_COOLDOWN.get(event.getPlayer().getUniqueId()) + commandssettings_cooldown*1000 - System.currentTimeMillis())/1000L) + "";
            // An empty cooldown message only hides the text; the command is still cancelled.
            if(!Objects.equals(ConfigVariables.message_player_cooldowns, "")) {
                event.getPlayer().sendMessage(Main.hex(ConfigVariables.message_player_cooldowns).replace("%time%", time));
            }
        }
    }
}
