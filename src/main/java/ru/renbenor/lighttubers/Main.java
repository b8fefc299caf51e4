/*
 * Starts the plugin by storing itself in a static instance, loading the default and custom configs
 * and hooking Vault. It then binds /yt and /stream to either the permission-based or the
 * file-based executors, according to commands-settings.type, and registers the listeners. Command
 * classes share state only through statics kept here: the instance from getInstance(), the
 * YTSTREAM_COOLDOWN map, and hex(), which formats every message. Configs must be loaded before
 * setupCommands, because the type is read there.
 */
package ru.renbenor.lighttubers;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import ru.renbenor.lighttubers.APIs.Vault;
import ru.renbenor.lighttubers.commands.lighttubers;
import ru.renbenor.lighttubers.commands.stream_file;
import ru.renbenor.lighttubers.commands.stream_perms;
import ru.renbenor.lighttubers.commands.yt_file;
import ru.renbenor.lighttubers.commands.yt_perms;
import ru.renbenor.lighttubers.listeners.Cooldowns;
import ru.renbenor.lighttubers.listeners.TabCompletion;
import ru.renbenor.lighttubers.listeners.UpdateJoinListener;
import ru.renbenor.lighttubers.utils.ConfigVariables;
import ru.renbenor.lighttubers.utils.Configs;
import ru.renbenor.lighttubers.utils.Initiators;

public final class Main extends JavaPlugin {

    /**
     * Set in onEnable; getInstance() returns null before the plugin is enabled.
     */
    public static Main p;
    public static Main getInstance() {return p;}

    /**
     * Maps each player's UUID to the System.currentTimeMillis() of their last /stream broadcast.
     * The stream executors write it and their preprocess listeners read it to enforce the
     * cooldown.
     */
    public static final ConcurrentHashMap<UUID, Long> YTSTREAM_COOLDOWN = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        p = this;

        // To save the configuration file
        this.saveDefaultConfig();
        Configs.SaveCustomConfigs();
        ConfigVariables.LoadConfigVariables();

        Vault.setupVault();

        setupCommands();
        // After setupCommands, so the per-tuber listeners of the command classes see an event first.
        Bukkit.getServer().getPluginManager().registerEvents(new Cooldowns(), this);
        Bukkit.getServer().getPluginManager().registerEvents(new UpdateJoinListener(), this);
        Initiators.StartPluginMessage();

    }
    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage("§c » §fLightTubers disabled");
    }
    private void setupCommands() {

        // Each mode builds the class twice, once as executor and once as listener. The two
        // instances share nothing but the static cooldown map, so a broadcast's stamp has to live
        // there.
        if (Objects.equals(getConfig().getString("commands-settings.type"), "PERMISSIONS")) {
            getCommand("yt").setExecutor(new yt_perms(this));
            Bukkit.getServer().getPluginManager().registerEvents(new yt_perms(this), this);

            getCommand("stream").setExecutor(new stream_perms(this));
            Bukkit.getServer().getPluginManager().registerEvents(new stream_perms(this), this);
        }
        else if (Objects.equals(getConfig().getString("commands-settings.type"), "FILE")) {
            getCommand("yt").setExecutor(new yt_file(this));
            Bukkit.getServer().getPluginManager().registerEvents(new yt_file(this), this);

            getCommand("stream").setExecutor(new stream_file(this));
            Bukkit.getServer().getPluginManager().registerEvents(new stream_file(this), this);
        }
        else {
            // With an unknown or missing type, neither /yt nor /stream gets an executor. The
            // /lighttubers binding below still runs after disablePlugin.
            _logger.sendMessage("ERROR 'type' IN CONFIG");
            Bukkit.getServer().getPluginManager().disablePlugin(this);
        }

        getCommand("lighttubers").setExecutor(new lighttubers(this));
        getCommand("lighttubers").setTabCompleter(new TabCompletion());

    }

    /**
     * Rewrites each #RRGGBB into the &x&R&R&G&G&B&B form, then converts colour codes. For example,
     * "#12abEF Hi" becomes "&x&1&2&a&b&E&F Hi" and then "§x§1§2§a§b§E§F Hi".
     */
    public static String hex (String message){
        Pattern pattern = Pattern.compile("(#[a-fA-F0-9]{6})");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()){
            String hexCode = message.substring(matcher.start(), matcher.end());
            String replaceSharp = hexCode.replace('#', 'x');

            char[] ch = replaceSharp.toCharArray();
            StringBuilder builder = new StringBuilder("");
            for (char c : ch){
                builder.append("&").append(c);
            }

            // replace() swaps every copy of this code at once, and the matcher is rebuilt on the
            // changed string. The loop ends because each pass removes at least one '#'.
            message = message.replace(hexCode, builder.toString());
            matcher = pattern.matcher(message);
        }

        // The last replace turns every '&' left over into '§', even one not followed by a code
        // letter.
        return ChatColor.translateAlternateColorCodes('&', message).replace('&', '§');
    }

    /**
     * Captured once, when the class initializes.
     */
    public static ConsoleCommandSender _logger = Bukkit.getServer().getConsoleSender();

}
