/*
 * Prints the startup banner to the console and, when update-notification.console is true, runs the
 * update check between its lines. It then starts bStats metrics for the plugin id below.
 */
package ru.renbenor.lighttubers.utils;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;

import ru.renbenor.lighttubers.Main;

public class Initiators {

    public static void StartPluginMessage() {
        Bukkit.getServer().getConsoleSender().sendMessage("§c");
        Bukkit.getServer().getConsoleSender().sendMessage("§c » §fLightTubers enabled");
        Bukkit.getServer().getConsoleSender().sendMessage("§c » §fVersion " + Main.getInstance().getDescription().getVersion());
        // The check runs inline, so a slow response delays the rest of the banner.
        if (Main.getInstance().getConfig().getBoolean("update-notification.console")) {
            Updater.startUpdater_Console();
        }
        Bukkit.getServer().getConsoleSender().sendMessage("§c » §fAuthor: lumenforge");
        Bukkit.getServer().getConsoleSender().sendMessage("§c");

        int pluginID = 16756;
        // Creating the Metrics instance is what starts reporting.
        new Metrics(Main.getInstance(), pluginID);

    }

}
