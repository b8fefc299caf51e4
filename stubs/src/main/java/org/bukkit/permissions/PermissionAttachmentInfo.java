// Stand-in for the Bukkit API of a Minecraft server: one permission a sender holds.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

    private final String permission;

    /**
     * Bukkit's also holds the value, holder and attachment.
     */
    public PermissionAttachmentInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
