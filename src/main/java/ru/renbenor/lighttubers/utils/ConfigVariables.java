/*
 * Keeps configuration values in static fields so handlers can read them without touching the YAML
 * files. LoadConfigVariables fills them from the plugin's main config and from the language file
 * named by Configs.lang. Until it runs every field is null, and later file edits reach the fields
 * only when it runs again.
 */
package ru.renbenor.lighttubers.utils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import ru.renbenor.lighttubers.Main;

public class ConfigVariables {

    static public String mainsettings_lang;
    static public Boolean commandssettings_whenadding_enable;
    static public String commandssettings_whenadding_type;
    static public String commandssettings_whenadding_execute;

    /**
     * These are boxed types, so testing this in an if, or passing the timings as int, unboxes them
     * and throws NullPointerException before loading.
     */
    static public Boolean commandssettings_titles_enable;
    /**
     * Passed to Player.sendTitle, whose fade-in, stay and fade-out are measured in ticks.
     */
    static public Integer commandssettings_titles_fadein;
    static public Integer commandssettings_titles_stay;
    static public Integer commandssettings_titles_fadeout;

    static public String commandssettings_type;

    static public Boolean commandssettings_whendeleting_enable;
    static public String commandssettings_whendeleting_type;
    static public String commandssettings_whendeleting_execute;

    /**
     * Chat lines for the yt announcement; the handlers replace %player%, %channel% and %link% in
     * each line.
     */
    static public List<String> message_descriptions_youtube_command_chat;
    static public List<String> message_descriptions_stream_command_chat;
    static public String message_descriptions_youtube_command_title;
    static public String message_descriptions_youtube_command_subtitle;
    static public String message_descriptions_stream_command_title;
    static public String message_descriptions_stream_command_subtitle;
    static public List<String> message_descriptions_information;
    static public String message_player_added;
    static public String message_player_removed;
    static public String message_player_exists;
    static public String message_player_not_exists;
    /**
     * Cooldown notice: handlers put the remaining whole seconds in place of %time% and send
     * nothing when it is empty.
     */
    static public String message_player_cooldowns;
    static public String message_reload;

    public static void LoadConfigVariables() {
        // Configs.lang is read at call time, so the language must be chosen before this runs.
        FileConfiguration getMessageConfig = Configs.getFile(Configs.lang);

        mainsettings_lang = Main.getInstance().getConfig().getString("main-settings.lang");

        commandssettings_type = Main.getInstance().getConfig().getString("commands-settings.type");

        // Missing keys fall back to Bukkit defaults, false for booleans and 0 for ints, so titles
        // stay off unless enabled.
        commandssettings_titles_enable = Main.getInstance().getConfig().getBoolean("commands-settings.titles.enable");
        commandssettings_titles_fadein = Main.getInstance().getConfig().getInt("commands-settings.titles.fade-in");
        commandssettings_titles_stay = Main.getInstance().getConfig().getInt("commands-settings.titles.stay");
        commandssettings_titles_fadeout = Main.getInstance().getConfig().getInt("commands-settings.titles.fade-out");

        commandssettings_whenadding_enable = Main.getInstance().getConfig().getBoolean("commands-settings.when-adding.enable");
        commandssettings_whenadding_type = Main.getInstance().getConfig().getString("commands-settings.when-adding.type");
        commandssettings_whenadding_execute = Main.getInstance().getConfig().getString("commands-settings.when-adding.execute");

        commandssettings_whendeleting_enable = Main.getInstance().getConfig().getBoolean("commands-settings.when-deleting.enable");
        commandssettings_whendeleting_type = Main.getInstance().getConfig().getString("commands-settings.when-deleting.type");
        commandssettings_whendeleting_execute = Main.getInstance().getConfig().getString("commands-settings.when-deleting.execute");

        // Text entries come from the language file rather than the main config; a missing key
        // leaves the field null.
        message_descriptions_youtube_command_title = getMessageConfig.getString("descriptions.youtube-command.titles.title");
        message_descriptions_youtube_command_subtitle = getMessageConfig.getString("descriptions.youtube-command.titles.subtitle");
        message_descriptions_stream_command_title = getMessageConfig.getString("descriptions.stream-command.titles.title");
        message_descriptions_stream_command_subtitle = getMessageConfig.getString("descriptions.stream-command.titles.subtitle");

        // getStringList gives an empty list for a missing key, so the announcement then sends
        // nothing.
        message_descriptions_youtube_command_chat = getMessageConfig.getStringList("descriptions.youtube-command.chat");
        message_descriptions_stream_command_chat = getMessageConfig.getStringList("descriptions.stream-command.chat");

        message_descriptions_information = getMessageConfig.getStringList("descriptions.information-command");

        message_player_added = getMessageConfig.getString("player-actions.added");
        message_player_removed = getMessageConfig.getString("player-actions.removed");
        message_player_exists = getMessageConfig.getString("player-actions.exists");
        message_player_not_exists = getMessageConfig.getString("player-actions.not-exists");
        message_player_cooldowns = getMessageConfig.getString("player-actions.cooldown");

        message_reload = getMessageConfig.getString("plugin-actions.reload");
    }
}
