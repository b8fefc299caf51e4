// Stand-in for a Minecraft server: loads one plug-in jar as a server does and runs typed lines.
// It is not a game server: players exist only as names that join, type commands and receive text.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in jar named by plugin.yml, registers its commands under their lower-case names
 * and aliases, and enables it. Typed lines from type reach dispatchCommand, which either handles
 * the console's player lines or runs a registered command. Events go through callEvent to the
 * handlers that registerEvents keeps sorted, and disablePlugin drops a plug-in's handlers.
 */
public class StandInServer implements Server, PluginManager, ServicesManager {

    private record RegisteredHandler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private static final List<String> PLAYER_LINES = List.of("join", "quit", "op", "deop", "perm");

    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final JavaPlugin plugin;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            return Set.of();
        }
    };

    /**
     * Loads the plug-in from a jar (or a folder of classes) with plugin.yml at its root, in a class
     * loader of its own that looks in the plug-in first, and enables it; its data folder is
     * plugins/NAME under the working folder.
     */
    public StandInServer(File pluginJar, File workFolder, PrintStream out) throws Exception {
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
        services.put(Permission.class, new StandInPermissions());

        ClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    try {
                        return loaded != null ? loaded : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream yml = ((URLClassLoader) loader).findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(yml);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workFolder, "plugins/" + description.getName()));
        description.getCommands().forEach((name, keys) -> {
            PluginCommand command = new PluginCommand(name, String.valueOf(keys.getOrDefault("usage", "")), plugin);
            commands.put(name.toLowerCase(), command);
            if (keys.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        });
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            out.println("Error occurred while enabling " + description.getName());
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /**
     * One typed line: "NAME: /command args" or "NAME: tab LINE" for an online player, anything
     * else for the console.
     */
    public void type(String line) {
        int colon = line.indexOf(": ");
        if (colon < 0) {
            dispatchCommand(console, line);
            return;
        }
        Player player = getPlayer(line.substring(0, colon));
        String typed = line.substring(colon + 2);
        if (player == null) {
            out.println(line.substring(0, colon) + " is not online");
        } else if (typed.startsWith("tab ")) {
            tab(player, typed.substring(4));
        } else {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, typed);
            callEvent(event);
            if (!event.isCancelled()) {
                // Dispatches the line as typed, so a handler that changes the event's message has
                // no effect here, unlike Bukkit, which runs the message held by the event after it
                // is called.
                dispatchCommand(player, typed.substring(1));
            }
        }
    }

    public void stop() {
        disablePlugin(plugin);
    }

    /**
     * Runs a command line without its slash. From the console it also takes the lines join,
     * quit, op, deop and perm NAME NODE, which stand in for players and a permissions plug-in.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        if (sender == console && commandLine.startsWith("tab ")) {
            tab(sender, commandLine.substring(4));
            return true;
        }
        if (sender == console && words.length > 1 && PLAYER_LINES.contains(words[0])) {
            StandInPlayer player = getOfflinePlayer(words[1]);
            switch (words[0]) {
                case "join" -> {
                    player.online = true;
                    out.println(player.name + " joined the game");
                    callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    // Quitting only marks the player offline; unlike Bukkit, no PlayerQuitEvent is
                    // called.
                    player.online = false;
                    out.println(player.name + " left the game");
                }
                case "perm" -> {
                    player.nodes.add(words[words.length - 1].toLowerCase());
                    out.println(player.name + " was granted " + words[words.length - 1]);
                }
                default -> {
                    player.op = words[0].equals("op");
                    out.println(player.name + (player.op ? " is now an operator" : " is no longer an operator"));
                }
            }
            return true;
        }
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            t.printStackTrace();
            return false;
        }
    }

    private void tab(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        sender.sendMessage(String.valueOf(command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))));
    }

    /** Runs the @EventHandler methods by priority, in registration order within one. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, so a non-public @EventHandler is never registered
        // here, unlike Bukkit, which also registers the listener class's declared non-public
        // methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(RegisteredHandler::priority));
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            // Every handler whose parameter type matches is run, even after the event is
            // cancelled; unlike Bukkit, ignoreCancelled on @EventHandler is not checked.
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    out.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                            + handler.plugin().getDescription().getName());
                    (e.getCause() != null ? e.getCause() : e).printStackTrace();
                }
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).collect(Collectors.toList());
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public StandInPlayer getOfflinePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    @Override
    public Player getPlayer(String name) {
        // Needs the full name, in any case; unlike Bukkit, where getPlayer also accepts the start
        // of an online player's name.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    /** A player known by name; granted nodes are kept in lower case, and ops have every permission. */
    class StandInPlayer implements Player {

        final String name;
        final Set<String> nodes = new LinkedHashSet<>();
        boolean op;
        boolean online;

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public boolean isOp() {
            return op;
        }

        public boolean hasPermission(String permission) {
            return op || nodes.contains(permission.toLowerCase());
        }

        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            Set<PermissionAttachmentInfo> granted = new LinkedHashSet<>();
            nodes.forEach(node -> granted.add(new PermissionAttachmentInfo(node)));
            return granted;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            out.println("[" + name + " title] " + title + " | " + subtitle);
        }

        public Player getPlayer() {
            return online ? this : null;
        }
    }

    /** java -jar stand-in.jar PLUGIN.jar: typed lines from standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]), new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.type(line);
        }
        server.stop();
        System.exit(0);
    }
}
