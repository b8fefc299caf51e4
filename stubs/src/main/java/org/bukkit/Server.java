// Stand-in for the Bukkit API of a Minecraft server: the server, as the plug-in calls it.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    Logger getLogger();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    PluginCommand getPluginCommand(String name);

    /** The player of that name, online or not; its getPlayer() is null while offline. */
    OfflinePlayer getOfflinePlayer(String name);

    /** The online player of that name, or null. */
    Player getPlayer(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
