/*
 * Applies config-driven cooldowns to /yt and /stream by cancelling the command before dispatch
 * while the player's last recorded use is too recent. Both handlers read the same
 * Main.YTSTREAM_COOLDOWN map and only the stream handler writes to it here, so the two commands
 * share one stamp per player.
 */
package ru.renbenor.lighttubers.listeners;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.Configs;

public class Cooldowns implements Listener {

    @EventHandler
    public void onCommandProcessYT(PlayerCommandPreprocessEvent e) {
        // Only the exact text "/yt" matches, ignoring case; "/yt x" passes through unchecked.
        if (!e.getMessage().equalsIgnoreCase("/yt")) {
            return;
        }
        FileConfiguration getMessageConfig = Configs.getFile(Configs.lang);

        // Without an integer at this key, the yt cooldown is off.
        if (!( Main.getInstance().getConfig().isInt("commands-settings.cooldown.yt") ))
            return;

        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) == null) {
            return;
        }

        // Multiplying by 1000L widens to long before the addition, so large second counts can't
        // overflow int.
        if ((Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (Main.getInstance().getConfig().getInt("commands-settings.cooldown.yt") * 1000L))
                > System.currentTimeMillis()) {
            e.setCancelled(true);

            String time = ((Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) + (Main.getInstance().getConfig().getInt("commands-settings.cooldown.yt") * 1000L)) - System.currentTimeMillis()) / 1000 + "";

            e.getPlayer().sendMessage(
                    Main.hex(getMessageConfig.getString("player-actions.cooldown").replace("%time%", time))
            );
        }

    }

    @EventHandler
    public void onCommandProcessSTREAM(PlayerCommandPreprocessEvent e) {
        if (!e.getMessage().equalsIgnoreCase("/stream")) {
            return;
        }
        FileConfiguration getMessageConfig = Configs.getFile(Configs.lang);

        if (!( Main.getInstance().getConfig().isInt("commands-settings.cooldown.stream") )) return;

        Long lastUse = Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId());
        if (lastUse != null && (lastUse + (Main.getInstance().getConfig().getInt("commands-settings.cooldown.stream") * 1000L))
                > System.currentTimeMillis()) {
            e.setCancelled(true);

            String time = ((lastUse + (Main.getInstance().getConfig().getInt("commands-settings.cooldown.stream") * 1000L)) - System.currentTimeMillis()) / 1000 + "";

            e.getPlayer().sendMessage(
                    Main.hex(getMessageConfig.getString("player-actions.cooldown").replace("%time%", time))
            );
        } else {
            // Only an allowed /stream records a new stamp; a cancelled one keeps the old time.
            Main.YTSTREAM_COOLDOWN.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
        }

    }
}
