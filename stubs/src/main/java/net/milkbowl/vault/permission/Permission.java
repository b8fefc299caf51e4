// Stand-in for Vault's permission API: what a permissions plug-in provides through Vault.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;

public abstract class Permission {

    /** A null world makes the change global. */
    public abstract boolean playerAdd(String world, OfflinePlayer player, String permission);

    public abstract boolean playerRemove(String world, OfflinePlayer player, String permission);

    public abstract boolean playerAddGroup(String world, OfflinePlayer player, String group);

    public abstract boolean playerRemoveGroup(String world, OfflinePlayer player, String group);
}
