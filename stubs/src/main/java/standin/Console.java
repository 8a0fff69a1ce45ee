// Stand-in host: the console of the stand-in Bukkit server. It does the host's part (players join, type commands,
// move, take damage; time ticks) one line at a time, from standard input or from a test. See README.md for the lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class Console {
    private final Server server;

    /** Starts a server in the folder (plugins/ goes there), with PlaceholderAPI present, and enables the plug-ins. */
    public Console(File folder, PrintStream out, File... plugins) throws Exception {
        server = new Server(folder, out);
        // Set before any plug-in loads, so plug-ins using Bukkit's static methods while loading or
        // enabling reach this server.
        Bukkit.setServer(server);
        // Registered before the plug-in files load, so it is there when they are enabled.
        server.getPluginManager().addPlugin(new PlaceholderAPIPlugin(), "PlaceholderAPI",
            new URLClassLoader(new URL[0], Console.class.getClassLoader()));
        for (File plugin : plugins) {
            server.getPluginManager().loadPlugin(plugin);
        }
        server.getPluginManager().enablePlugins();
    }

    /** java -jar bukkit-standin.jar &lt;plug-in jar or classes folder&gt;...: console lines from standard input. */
    public static void main(String[] args) throws Exception {
        File[] plugins = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            plugins[i] = new File(args[i]);
        }
        Console console = new Console(new File("."), System.out, plugins);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Ends at end of input or at a line that is only "stop"; both then disable the plug-ins.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            console.run(line);
        }
        console.stop();
    }

    /** Runs console lines; blank lines and # lines are skipped. A line that fails is logged. */
    public void run(String... lines) {
        for (String line : lines) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                runLine(line, line.split("\\s+"));
            } catch (RuntimeException e) {
                server.getLogger().log(Level.SEVERE, "Could not run '" + line + "'", e);
            }
        }
    }

    /** Disables the plug-ins. */
    public void stop() {
        server.getPluginManager().disablePlugins();
    }

    private void runLine(String line, String[] w) {
        switch (w[0]) {
            case "world" -> server.createWorld(w[1]);
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            // give is itself the command, so the whole line goes; console sends what follows the
            // first '/'.
            case "console", "give" -> server.dispatchCommand(server.getConsoleSender(), w[0].equals("give") ? line : command(line));
            case "tab" -> server.print("tab", String.join(" ", server.tabComplete(player(w[1]), command(line))));
            case "move" -> move(player(w[1]), w);
            // With no fourth word the cause is ENTITY_ATTACK with no attacker; a player's name
            // makes that player the attacker.
            case "damage" -> damage(player(w[1]), Double.parseDouble(w[2]), w.length > 3 ? w[3] : "ENTITY_ATTACK");
            case "break", "place" -> changeBlock(player(w[1]), w);
            case "fill" -> fill(world(w[1]), w);
            case "block" -> server.print("block", world(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4])).getType().name());
            case "inv" -> inventory(player(w[1]));
            case "status" -> status(player(w[1]));
            case "tick" -> {
                // No count means one tick; zero or less runs none.
                for (int t = w.length > 1 ? i(w[1]) : 1; t > 0; t--) {
                    server.getScheduler().tick();
                }
            }
            // '-' means no player; the text is all after the second word with inner spaces kept,
            // or empty if there is none.
            case "papi" -> server.print("papi", PlaceholderAPI.setPlaceholders(w[1].equals("-") ? null : player(w[1]),
                line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : ""));
            case "stop" -> stop();
            default -> {
                // Otherwise the line is "<player> /<command>": "Ann /spawn now" runs "spawn now"
                // as Ann.
                if (w.length < 2 || !w[1].startsWith("/")) {
                    throw new IllegalArgumentException("Unknown console line");
                }
                server.dispatchCommand(player(w[0]), command(line));
            }
        }
    }

    /** PlayerMoveEvent fires while the player stands at the old place; unless cancelled or teleported meanwhile, the player moves. */
    private void move(Player player, String[] w) {
        Location from = player.getLocation();
        Location to = new Location(world(w[2]), d(w[3]), d(w[4]), d(w[5]),
            w.length > 7 ? Float.parseFloat(w[6]) : from.getYaw(), w.length > 7 ? Float.parseFloat(w[7]) : from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player);
        server.getPluginManager().callEvent(event);
        // If a listener moved the player during the event, that move stands and this one is
        // dropped.
        if (!event.isCancelled() && player.getLocation().equals(from)) {
            player.teleport(to);
        }
    }

    /** Damage by another player, or with a cause; unless cancelled, health drops, and at 0 the player dies. */
    private void damage(Player player, double amount, String source) {
        Player attacker = server.getPlayer(source);
        EntityDamageEvent event = attacker != null
            ? new EntityDamageByEntityEvent(attacker, player, DamageCause.ENTITY_ATTACK, amount)
            : new EntityDamageEvent(player, DamageCause.valueOf(source.toUpperCase()), amount);
        server.getPluginManager().callEvent(event);
        // The final damage is read after listeners, which may change or cancel it; a dead player
        // takes none.
        if (!event.isCancelled() && !player.isDead()) {
            // Clamped at 0, so overkill still kills: health 3, damage 5 gives 0.
            player.setHealth(Math.max(0, player.getHealth() - event.getFinalDamage()));
            if (player.getHealth() == 0) {
                player.die();
            }
        }
    }

    private void changeBlock(Player player, String[] w) {
        // The block is in the player's own world; place needs a material as the sixth word.
        Block block = player.getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4]));
        boolean place = w[0].equals("place");
        Event event = place ? new BlockPlaceEvent(player) : new BlockBreakEvent(player);
        server.getPluginManager().callEvent(event);
        if (!((Cancellable) event).isCancelled()) {
            block.setType(place ? Material.valueOf(w[5].toUpperCase()) : Material.AIR);
        }
    }

    private void fill(World world, String[] w) {
        // Parsed first, so a bad name changes no block. Corners come in any order, both inclusive:
        // 0 0 0 to 2 0 1 fills 6 blocks.
        Material material = Material.valueOf(w[8].toUpperCase());
        for (int x = Math.min(i(w[2]), i(w[5])); x <= Math.max(i(w[2]), i(w[5])); x++) {
            for (int y = Math.min(i(w[3]), i(w[6])); y <= Math.max(i(w[3]), i(w[6])); y++) {
                for (int z = Math.min(i(w[4]), i(w[7])); z <= Math.max(i(w[4]), i(w[7])); z++) {
                    world.getBlockAt(x, y, z).setType(material);
                }
            }
        }
    }

    private void inventory(Player player) {
        List<String> slots = new ArrayList<>();
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                slots.add(slot + ":" + contents[slot]);
            }
        }
        List<String> armour = new ArrayList<>();
        for (ItemStack item : player.getInventory().getArmorContents()) {
            if (item != null) {
                armour.add(item.toString());
            }
        }
        server.print("inv", player.getName() + " " + (slots.isEmpty() ? "empty" : String.join(", ", slots))
            + " | armour " + (armour.isEmpty() ? "none" : String.join(", ", armour)));
    }

    private void status(Player player) {
        Location l = player.getLocation();
        List<String> effects = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            // Amplifier 0 shows as level 1.
            effects.add(effect.getType().getName() + " " + (effect.getAmplifier() + 1));
        }
        server.print("status", String.format("%s %s %.2f %.2f %.2f yaw %.0f pitch %.0f health %.1f effects [%s] %s",
            player.getName(), l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch(),
            player.getHealth(), String.join(", ", effects), player.isDead() ? "dead" : "alive"));
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("No world named " + name);
        }
        return world;
    }

    private static String command(String line) {
        // With no '/', indexOf gives -1 and the whole line is returned: "console say hi" stays as
        // is.
        return line.substring(line.indexOf('/') + 1);
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }
}
