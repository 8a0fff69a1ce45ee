// Stand-in for Bukkit's org.bukkit.Server: the host's worlds, online players, plug-ins, commands and scheduler, all in memory.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger;
    private final Thread mainThread = Thread.currentThread();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler;
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    /** A server whose folder holds plugins/; everything it prints goes to out. The world "world" exists from the start. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.logger = createLogger("");
        this.pluginManager = new PluginManager(this);
        this.scheduler = new BukkitScheduler(logger);
        createWorld("world");
    }

    /** A logger printing "[LEVEL] prefix message" lines to the server's output. */
    public Logger createLogger(String prefix) {
        Logger created = new Logger(null, null) {
            @Override
            public void log(LogRecord record) {
                if (isLoggable(record.getLevel())) {
                    out.println("[" + record.getLevel() + "] " + prefix + record.getMessage());
                    if (record.getThrown() != null) {
                        record.getThrown().printStackTrace(out);
                    }
                }
            }
        };
        created.setLevel(Level.INFO);
        return created;
    }

    /** Prints "[who] text" with colour codes removed. */
    public void print(String who, String text) {
        out.println("[" + who + "] " + text.replaceAll("§.", ""));
    }

    public File getFolder() {
        return folder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** A player connects at the spawn of "world"; the UUID is derived from the name, as on an offline-mode server. */
    public Player join(String name) {
        if (getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(this, name, id, getWorld("world").getSpawnLocation());
        players.put(id, player);
        knownNames.put(id, name);
        logger.info(name + " joined the game");
        return player;
    }

    /** The player disconnects: PlayerQuitEvent fires while the player is still online, then the player is gone. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.setOnline(false);
        logger.info(player.getName() + " left the game");
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found in this stub. Bukkit's getPlayer(String)
        // also falls back to an online player whose name starts with the given text.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        return online != null ? online : () -> knownNames.get(id);
    }

    /** Registers a plug-in command under its name and each alias. */
    public void registerCommand(PluginCommand command, List<String> aliases) {
        commands.put(command.getName(), command);
        aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line (without the slash): the server's own "give", or a plug-in command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Give is the only built-in command in this stub. Any other label must be a registered
        // plug-in command, whereas a real server also has its own vanilla commands.
        if (label.equals("give")) {
            return give(sender, args);
        }
        PluginCommand command = getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, label, args);
    }

    /** The completions a player gets for a partial command line (without the slash). */
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String[] words = partialLine.split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        // The first word gets no completions here, while a real server completes command names for
        // it.
        if (words.length == 1 || command == null) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private boolean give(CommandSender sender, String[] args) {
        Player target = args.length >= 2 ? getPlayer(args[0]) : null;
        if (target == null) {
            sender.sendMessage("Usage: give <player> <material> [amount]");
            return false;
        }
        // An unknown material makes valueOf throw IllegalArgumentException, and a non-numeric
        // amount makes parseInt throw NumberFormatException. The real give command reports such
        // input to the sender instead.
        Material material = Material.valueOf(args[1].toUpperCase());
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        target.getInventory().addItem(new ItemStack(material, amount));
        sender.sendMessage("Gave " + amount + " [" + material + "] to " + target.getName());
        return true;
    }
}
