// Stand-in for the Bukkit API of a Minecraft server: an online player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {

    UUID getUniqueId();

    boolean isOp();

    /** Times in ticks. */
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
