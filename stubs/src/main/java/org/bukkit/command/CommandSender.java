// Stand-in for the Bukkit API of a Minecraft server: whoever types a command.
package org.bukkit.command;

import java.util.Set;

import org.bukkit.permissions.PermissionAttachmentInfo;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    /** Names are compared in lower case. */
    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
