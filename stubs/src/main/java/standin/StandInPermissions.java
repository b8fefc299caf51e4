// Stand-in for a permissions plug-in behind Vault: changes the nodes of a player, online or not, and
// prints each change; a group is the node "group.NAME".
package standin;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Every method ignores the world, so all nodes are global.
 */
class StandInPermissions extends Permission {

    private boolean change(OfflinePlayer player, String node, boolean add) {
        StandInServer.StandInPlayer known = (StandInServer.StandInPlayer) player;
        boolean changed = add ? known.nodes.add(node.toLowerCase()) : known.nodes.remove(node.toLowerCase());
        Bukkit.getConsoleSender().sendMessage("[Permissions] " + known.getName() + (add ? " + " : " - ") + node);
        return changed;
    }

    @Override
    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        return change(player, permission, true);
    }

    @Override
    public boolean playerRemove(String world, OfflinePlayer player, String permission) {
        return change(player, permission, false);
    }

    @Override
    public boolean playerAddGroup(String world, OfflinePlayer player, String group) {
        return change(player, "group." + group, true);
    }

    @Override
    public boolean playerRemoveGroup(String world, OfflinePlayer player, String group) {
        return change(player, "group." + group, false);
    }
}
