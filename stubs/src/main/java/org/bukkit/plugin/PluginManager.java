// Stand-in for the Bukkit API of a Minecraft server: plug-ins' listeners and their state.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    /** Calls the plug-in's onDisable and drops its listeners. */
    void disablePlugin(Plugin plugin);

    void callEvent(Event event);
}
