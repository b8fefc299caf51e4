package ru.renbenor.lighttubers.utils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.renbenor.lighttubers.Main;

/**
 * The plugin's own files in its data folder besides config.yml: youtubers.yml and the language
 * files, each read afresh on every getFile.
 */
public class Configs {

    /**
     * The active language file; set by SaveCustomConfigs from main-settings.lang.
     */
    public static String lang;

    /**
     * Copies any missing default file, then picks the language file from config.yml.
     */
    public static void SaveCustomConfigs() {
        // Existing files are left alone, so the admin's edits survive a reload.
        for (String name : new String[]{"youtubers.yml", "messages_en.yml", "messages_ru.yml"}) {
            if (!new File(Main.getInstance().getDataFolder(), name).exists()) {
                Main.getInstance().saveResource(name, false);
            }
        }
        // Only the exact value "RU" picks Russian, as in Updater.
        lang = Objects.equals(Main.getInstance().getConfig().getString("main-settings.lang"), "RU") ? "messages_ru.yml" : "messages_en.yml";
    }

    /**
     * Each call reads the file from disk again, so edits made there show at once and changes not
     * passed to save are dropped.
     */
    public static FileConfiguration getFile(String name) {
        return YamlConfiguration.loadConfiguration(new File(Main.getInstance().getDataFolder(), name));
    }

    /**
     * A failed write is only printed; the caller is not told.
     */
    public static void save(FileConfiguration config, String name) {
        try {
            config.save(new File(Main.getInstance().getDataFolder(), name));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
