package ru.renbenor.lighttubers.APIs;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's permission provider, used in PERMISSIONS mode and by the GROUP actions; stays null when
 * no permissions plugin is registered with Vault.
 */
public class Vault {

    public static Permission perms;

    public static void setupVault() {
        // Without a registered provider perms is left as it was: null unless an earlier call set
        // it.
        RegisteredServiceProvider<Permission> rsp = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp != null) {
            perms = rsp.getProvider();
        }
    }
}
