/*
 * Checks a remote version endpoint for a newer release and tells the console or a player about it.
 * Each static entry point builds a fresh Updater and calls checkForUpdates, which reads the first
 * response line into newVersion; it reports when that differs from the installed version.
 * startUpdater_Console also sets the shared statusVersion flag to "OLD", which UpdateJoinListener
 * reads. Failures in the check are caught and logged with their stack trace.
 */
package ru.renbenor.lighttubers.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.renbenor.lighttubers.Main;

public class Updater {

    private int project = 106003;
    private URL checkURL;
    /**
     * The constructor seeds this with the installed version, so getLatestVersion returns that
     * until a check completes.
     */
    private String newVersion = "";
    /**
     * Starts as "CURRENT"; startUpdater_Console sets it to "OLD" and nothing here sets it back.
     */
    public static String statusVersion = "CURRENT";
    private final Main plugin;

    public Updater(Main plugin, int projectID) {
        this.plugin = plugin;
        this.newVersion = plugin.getDescription().getVersion();
        this.project = projectID;

        try {
            // A malformed URL leaves checkURL null, and checkForUpdates then throws
            // NullPointerException.
            // The system property lighttubers.update-url, when set, replaces the endpoint before the id.
            this.checkURL = new URL(System.getProperty("lighttubers.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + projectID);
        } catch (MalformedURLException e) {
        }

    }

    public int getProjectID() {
        return this.project;
    }

    public Main getPlugin() {
        return this.plugin;
    }

    public String getLatestVersion() {
        return this.newVersion;
    }

    public String getResourceURL() {
        return "https://www.spigotmc.org/resources/" + this.project;
    }

    public boolean checkForUpdates() throws Exception {
        URLConnection con = this.checkURL.openConnection();
        // Only the first line of the response is read.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
            this.newVersion = reader.readLine();
        }
        // Any difference counts as an update, newer or not: installed "1.2" with remote "1.1" also
        // returns true. An empty response, where readLine gives null, returns true as well.
        return !this.plugin.getDescription().getVersion().equals(this.newVersion);
    }

    public static void startUpdater_Console() {
        Updater updater = new Updater(Main.getInstance(), 106003);
        try {
            if (updater.checkForUpdates()) {
                statusVersion = "OLD";
                Main._logger.sendMessage("§c ! New update found: " + updater.getLatestVersion());
                Main._logger.sendMessage("§c ! Recommended for installation: " + updater.getResourceURL());
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Couldn't check for updates! Stacktrace:");
            e.printStackTrace();
        }
    }

    public static void startUpdater_Player(Player player) {
        Updater updater = new Updater(Main.getInstance(), 106003);
        try {
            // The check repeats on every call, so each qualifying join makes its own request.
            if (updater.checkForUpdates()) {

                // The language is read from the config directly, so only the exact value "RU"
                // selects Russian; any other value, or none, gives English.
                if (Objects.equals(Main.getInstance().getConfig().getString("main-settings.lang"), "RU")) {
                    player.sendMessage("");
                    player.sendMessage(Main.hex("&f === &c&lLIGHTTUBERS NOTIFY &f==="));
                    player.sendMessage(Main.hex("&c&l » &fНайдено новое обновление: &a" + updater.getLatestVersion()));
                    player.sendMessage(Main.hex("&c&l » &fВаша версия: &c" + Main.getInstance().getDescription().getVersion()));
                    player.sendMessage("");
                    player.sendMessage(Main.hex("&c&l » &fРекомендуется для установки: &e" + updater.getResourceURL()));
                    player.sendMessage("");
                } else {
                    player.sendMessage("");
                    player.sendMessage(Main.hex("&f === &c&lLIGHTTUBERS NOTIFY &f==="));
                    player.sendMessage(Main.hex("&c&l » &fNew update found: &a" + updater.getLatestVersion()));
                    player.sendMessage(Main.hex("&c&l » &fYour version: &c" + Main.getInstance().getDescription().getVersion()));
                    player.sendMessage("");
                    player.sendMessage(Main.hex("&c&l » &fRecommended for installation: &e" + updater.getResourceURL()));
                    player.sendMessage("");
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Couldn't check for updates! Stacktrace:");
            e.printStackTrace();
        }
    }

}
