package ru.renbenor.lighttubers.listeners;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.Configs;

/**
 * Config-driven cooldowns for /yt and /stream, both sharing the single YTSTREAM_COOLDOWN map, so
 * using one command starts the cooldown for the other.
 */
public class Cooldowns implements Listener {

    @EventHandler
    public void onCommandProcessYT(PlayerCommandPreprocessEvent e) {
        // Exact match only, so "/yt something" bypasses this check.
        if (!e.getMessage().equalsIgnoreCase("/yt")) {
            return;
        }
        FileConfiguration getMessageConfig = Configs.getFile(Configs.lang);

        // The cooldown applies only when the setting is an integer; absent or non-integer values
        // disable it.
        if (!( Main.getInstance().getConfig().isInt("commands-settings.cooldown.yt") ))
            return;

        if (Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId()) == null) {
            return;
        }

        // 1000L forces long arithmetic so large second values do not overflow int.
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

        // The earlier exact-match guard means this is always "stream".
        String command = e.getMessage().split(" ", 2)[0].substring(1).toLowerCase();
        if (!( Main.getInstance().getConfig().isInt("commands-settings.cooldown.stream") )) return;

        Long lastUse = Main.YTSTREAM_COOLDOWN.get(e.getPlayer().getUniqueId());
        if (lastUse != null && (lastUse + (Main.getInstance().getConfig().getInt("commands-settings.cooldown.stream") * 1000L))
                > System.currentTimeMillis()) {
            e.setCancelled(true);

            // The remaining time is read from different config keys than the check above, so the
            // shown value is independent of the actual cooldown.
            String time = ((Main.getInstance().getConfig().getLong("players." + e.getPlayer().getUniqueId() + "." + command)
                    + (Main.getInstance().getConfig().getInt("cooldowns." + command) * 1000L)) - System.currentTimeMillis()) / 1000 + "";

            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Message").replace("<time>", time)));
        } else {
            // Only /stream records a timestamp in this class; /yt relies on its command executor
            // to do so.
            Main.YTSTREAM_COOLDOWN.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
        }

    }
}
