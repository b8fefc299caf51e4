/*
 * Runs the admin command that adds, removes, shows and reloads tubers in one of two storage modes.
 * FILE keeps channel, link and cooldown under users.<nick> in youtubers.yml. PERMISSIONS stores
 * them through Vault as lighttubers.channel.X, lighttubers.link.Y and lighttubers.cooldown.N
 * nodes. The stream executors read the same keys and node prefixes, so the casing set here
 * (channel upper, link lower, cooldown as whole seconds) is what they show and enforce. After an
 * add or remove, an optional when-adding or when-deleting action either runs a console command
 * with %player% filled in or changes a Vault group.
 */
package ru.renbenor.lighttubers.commands;

import java.io.File;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

import ru.renbenor.lighttubers.APIs.Vault;
import ru.renbenor.lighttubers.Main;
import ru.renbenor.lighttubers.utils.ConfigVariables;
import ru.renbenor.lighttubers.utils.Configs;

public class lighttubers implements CommandExecutor {

    private final Main plugin;
    public lighttubers(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration getYouTubersConfig = Configs.getFile("youtubers.yml");
        // Only an admin reaches the sub-commands. Anyone else gets false, which makes Bukkit print
        // the command's usage message.
        if (command.getName().equalsIgnoreCase("lighttubers") && sender.hasPermission("LightTubers.admin")) {

            if (args.length == 0) {
                sender.sendMessage("");
                sender.sendMessage(Main.hex(" &f&m   &c&l LIGHTTUBERS HELP &f&m   "));
                sender.sendMessage(Main.hex("&c&l » &f/lighttubers add <nickname> <channel name> <link> <cooldown>"));
                sender.sendMessage(Main.hex("&c&l » &f/lighttubers remove <nickname>"));
                sender.sendMessage(Main.hex("&c&l » &f/lighttubers info <nickname>"));
                sender.sendMessage(Main.hex("&c&l » &f/lighttubers reload"));
                sender.sendMessage("");
                return true;
            }

            // Unknown and handled sub-commands alike return true, so no usage text is shown.
            switch (args[0].toLowerCase()) {

                case "info": {
                    if (args.length <= 1) {
                        sender.sendMessage(Main.hex("&c&l » &f/lighttubers info <nickname>"));
                        return true;
                    }
                    // info and remove read the mode from getConfig() on each call, while add uses
                    // the cached ConfigVariables value. reload refreshes both together.
                    if (Objects.equals(Main.getInstance().getConfig().getString("commands-settings.type"), "FILE")) {
                        String player = args[1];

                        // These values are fetched before the existence check but are only used
                        // when users.<nick> exists.
                        String channelFromConfig = getYouTubersConfig.getString("users." + player + ".channel");
                        String linkFromConfig = getYouTubersConfig.getString("users." + player + ".link");
                        String cooldownFromConfig = getYouTubersConfig.getString("users." + player + ".cooldown");

                        if (getYouTubersConfig.contains("users." + args[1])) {
                            // Each configured line gets its own placeholders. The channel is
                            // colour-formatted a second time, so a colour code stored in it still
                            // renders.
                            ConfigVariables.message_descriptions_information.forEach(e -> {
                                sender.sendMessage(Main.hex(e)
                                        .replace("%player%", player)
                                        .replace("%channel%", Main.hex(channelFromConfig))
                                        .replace("%link%", linkFromConfig)
                                        .replace("%cooldown%", cooldownFromConfig)
                                );
                            });
                        } else {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_not_exists).replace("%player%", player));
                            break;
                        }
                    }
                    else if (Objects.equals(Main.getInstance().getConfig().getString("commands-settings.type"), "PERMISSIONS")) {
                        // getPlayer() yields a Player only while the target is online; the
                        // permission loop needs that Player, so an offline tuber cannot be read.
                        Player player = Bukkit.getServer().getOfflinePlayer(args[1]).getPlayer();
                        if (player == null) {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_not_exists).replace("%player%", args[1]));
                            break;
                        }
                        String channel = "NONE";
                        String link = "NONE";
                        String cooldown = "NONE";
                        // When several nodes share a prefix, the last one iterated wins; a missing
                        // one shows as NONE.
                        for (PermissionAttachmentInfo permis : player.getEffectivePermissions()) {
                            String permission = permis.getPermission();
                            if (permission.startsWith("lighttubers.channel.")) {
                                channel = permission.replace("lighttubers.channel.", "");
                            }
                            if (permission.startsWith("lighttubers.link.")) {
                                link = permission.replace("lighttubers.link.", "");
                            }
                            if (permission.startsWith("lighttubers.cooldown.")) {
                                cooldown = permission.replace("lighttubers.cooldown.", "");
                            }
                        }
                        // Uppercased so the channel appears in the form add stored it in.
                        String finalChannel = channel.toUpperCase();
                        String finalLink = link;
                        String finalCooldown = cooldown;
                        ConfigVariables.message_descriptions_information.forEach(e -> {
                            sender.sendMessage(Main.hex(e)
                                    .replace("%player%", args[1])
                                    .replace("%channel%", Main.hex(finalChannel))
                                    .replace("%link%", finalLink)
                                    .replace("%cooldown%", finalCooldown)
                            );
                        });

                    }
                    break;
                }

                case "add": {
                    // Needs all four values after add, that is args[1] to args[4].
                    if (args.length <= 4) {
                        sender.sendMessage(Main.hex("&c&l » &f/lighttubers add <nickname> <channel name> <link> <cooldown>"));
                        return true;
                    }
                    String channel = args[2];
                    String link = args[3];
                    // A non-numeric cooldown gives the usage line before anything is stored. The
                    // cooldown is in seconds; the listeners multiply it by 1000.
                    long cooldown;
                    try {
                        cooldown = Long.parseLong(args[4]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(Main.hex("&c&l » &f/lighttubers add <nickname> <channel name> <link> <cooldown>"));
                        return true;
                    }

                    if (Objects.equals(ConfigVariables.commandssettings_type, "FILE")) {
                        String player = args[1];
                        OfflinePlayer srvPlayer = Bukkit.getServer().getOfflinePlayer(args[1]);

                        String path1 = String.join(".", "users", player, "channel");
                        String path2 = String.join(".", "users", player, "link");
                        String path3 = String.join(".", "users", player, "cooldown");

                        // FILE mode refuses a nickname that already has a users.<nick> section, so
                        // an entry must be removed before it can be changed. For example, "add
                        // Steve MyChan MyLink 60" stores users.Steve.channel MYCHAN, link mylink
                        // and cooldown 60.
                        if (!getYouTubersConfig.contains("users." + player)) {


                            getYouTubersConfig.set(path1, channel.toUpperCase());
                            getYouTubersConfig.set(path2, link.toLowerCase());
                            getYouTubersConfig.set(path3, cooldown);
                            // The entry is saved before the when-adding action runs.
                            Configs.save(getYouTubersConfig, "youtubers.yml");

                            YamlConfiguration.loadConfiguration(new File("youtubers.yml"));



                            // COMMAND runs whenadding_execute as a console command with %player%
                            // replaced. GROUP treats the same string as a group name and adds it
                            // through Vault, with no world given.
                            if (ConfigVariables.commandssettings_whenadding_enable && Objects.equals(ConfigVariables.commandssettings_whenadding_type, "COMMAND")) {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), ConfigVariables.commandssettings_whenadding_execute.replace("%player%", player));
                            } else if (ConfigVariables.commandssettings_whenadding_enable && Objects.equals(ConfigVariables.commandssettings_whenadding_type, "GROUP")) {
                                Vault.perms.playerAddGroup(null, srvPlayer, ConfigVariables.commandssettings_whenadding_execute);
                            }

                            sender.sendMessage(Main.hex(ConfigVariables.message_player_added).replace("%player%", player));
                        } else {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_exists).replace("%player%", player));
                        }
                    }

                    else if (Objects.equals(ConfigVariables.commandssettings_type, "PERMISSIONS")) {
                        // PERMISSIONS mode adds the three nodes without checking for an existing
                        // entry. A repeated add can therefore leave several nodes per prefix, and
                        // the readers keep whichever one they iterate last.
                        OfflinePlayer srvPlayer = Bukkit.getServer().getOfflinePlayer(args[1]);

                        Vault.perms.playerAdd(null, srvPlayer, "lighttubers.channel." + channel.toUpperCase());
                        Vault.perms.playerAdd(null, srvPlayer, "lighttubers.link." + link.toLowerCase());
                        // The parsed long is written back as text, so a cooldown typed as 060
                        // becomes the node lighttubers.cooldown.60.
                        Vault.perms.playerAdd(null, srvPlayer, "lighttubers.cooldown." + cooldown);

                        if (ConfigVariables.commandssettings_whenadding_enable && Objects.equals(ConfigVariables.commandssettings_whenadding_type, "COMMAND")) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), ConfigVariables.commandssettings_whenadding_execute.replace("%player%", args[1]));
                        } else if (ConfigVariables.commandssettings_whenadding_enable && Objects.equals(ConfigVariables.commandssettings_whenadding_type, "GROUP")) {
                            Vault.perms.playerAddGroup(null, srvPlayer, ConfigVariables.commandssettings_whenadding_execute);
                        }

                        sender.sendMessage(Main.hex(ConfigVariables.message_player_added).replace("%player%", args[1]));

                    }
                    break;
                }

                case "remove": {
                    if (args.length <= 1) {
                        sender.sendMessage(Main.hex("&c&l » &f/lighttubers remove <nickname>"));
                        return true;
                    }
                    if (Objects.equals(Main.getInstance().getConfig().getString("commands-settings.type"), "FILE")) {
                        String player = args[1];
                        // Only the GROUP action needs the player, who may be offline.
                        OfflinePlayer srvPlayer = Bukkit.getServer().getOfflinePlayer(args[1]);

                        if (getYouTubersConfig.contains("users." + player)) {
                            // Setting the section to null deletes channel, link and cooldown
                            // together.
                            getYouTubersConfig.set("users." + player, null);
                            Configs.save(getYouTubersConfig, "youtubers.yml");

                            // The when-deleting action mirrors the when-adding one: either a
                            // console command, or removing the group named by
                            // whendeleting_execute.
                            if (ConfigVariables.commandssettings_whendeleting_enable && Objects.equals(ConfigVariables.commandssettings_whendeleting_type, "COMMAND")) {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), ConfigVariables.commandssettings_whendeleting_execute.replace("%player%", args[1]));
                            } else if (ConfigVariables.commandssettings_whendeleting_enable && Objects.equals(ConfigVariables.commandssettings_whendeleting_type, "GROUP")) {
                                Vault.perms.playerRemoveGroup(null, srvPlayer, ConfigVariables.commandssettings_whendeleting_execute);
                            }

                            sender.sendMessage(Main.hex(ConfigVariables.message_player_removed).replace("%player%", player));
                        } else {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_not_exists).replace("%player%", player));
                        }
                    }
                    else if (Objects.equals(Main.getInstance().getConfig().getString("commands-settings.type"), "PERMISSIONS")) {
                        // The nodes are read from the online Player, so an offline tuber cannot be
                        // removed here.
                        Player srvPlayer = Bukkit.getServer().getPlayer(args[1]);
                        if (srvPlayer == null) {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_not_exists).replace("%player%", args[1]));
                            break;
                        }

                        // Collects the current values so that the exact node names can be rebuilt
                        // for removal.
                        String channel = null;
                        String link = null;
                        long cooldown = 0;
                        for (PermissionAttachmentInfo permis : srvPlayer.getEffectivePermissions()) {
                            String permission = permis.getPermission();
                            if (permission.startsWith("lighttubers.channel.")) {
                                channel = permission.replace("lighttubers.channel.", "");
                            }
                            if (permission.startsWith("lighttubers.link.")) {
                                link = permission.replace("lighttubers.link.", "");
                            }
                            if (permission.startsWith("lighttubers.cooldown.")) {
                                // A cooldown node whose suffix is not a number makes parseLong
                                // throw here, ending the command before anything is removed.
                                cooldown = Long.parseLong(permission.replace("lighttubers.cooldown.", ""));
                            }
                        }

                        // Removal needs both channel and link. If no cooldown node was found,
                        // cooldown stays 0 and the node removed is lighttubers.cooldown.0. Channel
                        // and link are re-cased as add wrote them, so the names match the nodes it
                        // added.
                        if (channel != null && link != null) {
                            Vault.perms.playerRemove(null, srvPlayer, "lighttubers.channel." + channel.toUpperCase());
                            Vault.perms.playerRemove(null, srvPlayer, "lighttubers.link." + link.toLowerCase());
                            Vault.perms.playerRemove(null, srvPlayer, "lighttubers.cooldown." + cooldown);


                            if (ConfigVariables.commandssettings_whendeleting_enable && Objects.equals(ConfigVariables.commandssettings_whendeleting_type, "COMMAND")) {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), ConfigVariables.commandssettings_whendeleting_execute.replace("%player%", args[1]));
                            } else if (ConfigVariables.commandssettings_whendeleting_enable && Objects.equals(ConfigVariables.commandssettings_whendeleting_type, "GROUP")) {
                                Vault.perms.playerRemoveGroup(null, srvPlayer, ConfigVariables.commandssettings_whendeleting_execute);
                            }

                            sender.sendMessage(Main.hex(ConfigVariables.message_player_removed).replace("%player%", args[1]));
                        } else {
                            sender.sendMessage(Main.hex(ConfigVariables.message_player_not_exists).replace("%player%", args[1]));
                        }
                    }
                    break;
                }

                case "reload": {
                    // Same order as onEnable: the main config is reloaded and the custom files
                    // written before the cached variables are reread, so edits reach messages and
                    // settings. The /yt and /stream executors picked in setupCommands stay bound,
                    // so a changed commands-settings.type only takes effect on the next enable.
                    Main.getInstance().reloadConfig();
                    Configs.SaveCustomConfigs();
                    ConfigVariables.LoadConfigVariables();
                    sender.sendMessage(Main.hex(ConfigVariables.message_reload));
                    break;
                }

                default:
                    return true;

            }

            return true;
        }
        return false;
    }
}
