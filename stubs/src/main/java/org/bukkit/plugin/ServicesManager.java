// Stand-in for the Bukkit API of a Minecraft server: services that plug-ins provide to each other.
package org.bukkit.plugin;

public interface ServicesManager {

    /** The registered provider of the service, or null when there is none. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
