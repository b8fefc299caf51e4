/*
 * Suggests the sub-commands add, remove, info and reload for the first argument only, keeping
 * those that begin with what has been typed so far, and returns an empty list for any other
 * argument position.
 */
package ru.renbenor.lighttubers.listeners;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Completes the first argument of /lighttubers with the sub-commands that start with it.
 */
public class TabCompletion implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            for (String sub : new String[]{"add", "remove", "info", "reload"}) {
                // The typed prefix is lower-cased because every candidate is lower case, so "R"
                // and "r" both give remove and reload.
                if (sub.startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        }
        return completions;
    }
}
