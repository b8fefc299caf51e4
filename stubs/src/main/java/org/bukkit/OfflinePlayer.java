// Stand-in for the Bukkit API of a Minecraft server: a player who may be offline.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    /** The online player, or null while offline. */
    Player getPlayer();
}
