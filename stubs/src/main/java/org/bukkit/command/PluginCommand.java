// Stand-in for the Bukkit API of a Minecraft server: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {

    private final JavaPlugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin owner) {
        super(name);
        this.usage = usage;
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Refused while the plug-in is disabled; an executor's false sends the usage with <command> filled in. */
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws a CommandException here instead.
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin "
                    + owner.getDescription().getName() + " - plugin is disabled.");
            return true;
        }
        if ((executor == null || !executor.onCommand(sender, this, commandLabel, args)) && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Bukkit would offer player names; this gives none.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
