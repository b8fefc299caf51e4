/*
 * Offers the update notice to joining players: operators always get a fresh check, and others only
 * with lighttubers.notify after the console check has set Updater.statusVersion to "OLD".
 */
package ru.renbenor.lighttubers.listeners;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.renbenor.lighttubers.utils.Updater;

public class UpdateJoinListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoinPlayer(PlayerJoinEvent e) {
        if (e.getPlayer().isOp() || ( e.getPlayer().hasPermission("lighttubers.notify") && Objects.equals(Updater.statusVersion, "OLD") )) {
            Updater.startUpdater_Player(e.getPlayer());
        }
    }

}
