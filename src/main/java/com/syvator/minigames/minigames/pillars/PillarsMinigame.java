package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.arena.ArenaManager;
import com.syvator.minigames.framework.config.ConfigManager;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.minigame.Minigame;
import com.syvator.minigames.framework.registry.MinigameRegistry;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;

/**
 * Pillars of Fortune minigame implementation.
 */
public class PillarsMinigame implements Minigame {
    /**
     * This one value serves as the minigame name, the command name and the queue key in
     * onArenaAvailable.
     */
    private static final String NAME = "pillars";
    private static final String DISPLAY_NAME = "Pillars of Fortune";
    private static final String CONFIG_FILE = "arenas/pillars.yml";
    private static final int WAITING_PERIOD_SECONDS = 30;

    private final MinigamePlugin plugin;
    private final ConfigManager configManager;
    private final MinigameRegistry registry;

    private final ArenaManager arenaManager;
    private final MatchManager matchManager;
    private final PillarsConfig pillarsConfig;
    private final ItemPoolManager itemPoolManager;

    private PillarsListener listener;

    public PillarsMinigame(MinigamePlugin plugin, ConfigManager configManager,
                          MinigameRegistry registry) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.registry = registry;
        
        // The managers are fetched from the plugin here, so they must exist before this minigame
        // is constructed.
        this.arenaManager = plugin.getArenaManager();
        this.matchManager = plugin.getMatchManager();
        this.pillarsConfig = new PillarsConfig(configManager, plugin);
        
        // Get item pool file path from config
        String itemPoolFile = plugin.getConfig().getString("pillars.item_pool_file", "itempools/pillars.yml");
        // The pool file path is read once, at construction.
        this.itemPoolManager = new ItemPoolManager(plugin, configManager, itemPoolFile);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getCommandName() {
        return NAME;
    }

    @Override
    public int getRequiredPlayers() {
        // No fixed requirement; depends on the arena type
        return 0;
    }

    /**
     * Determine arena type based on spawn location count.
     * @param arena The arena to check
     * @return The arena type name (type1, type2, type3, type4) or null if not a valid Pillars arena
     */
    @Override
    public String getArenaType(Arena arena) {
        // The type depends only on spawn count, with 2, 4, 8 and 16 mapping to type1 to type4. Any
        // other count returns null, which marks the arena as not a valid Pillars arena.
        int spawnCount = arena.getSpawnLocations().size();
        
        if (spawnCount == 2) {
            return "type1";
        } else if (spawnCount == 4) {
            return "type2";
        } else if (spawnCount == 8) {
            return "type3";
        } else if (spawnCount == 16) {
            return "type4";
        }
        return null;
    }

    /**
     * Get all arena types for Pillars of Fortune.
     * @return List of arena type keys
     */
    @Override
    public List<String> getArenaTypes() {
        // This must list the same keys that getArenaType can return.
        return List.of("type1", "type2", "type3", "type4");
    }

    /**
     * Get required players for an arena type.
     * @param arenaType The arena type (type1, type2, type3, type4)
     * @return The required number of players
     */
    @Override
    public int getRequiredPlayers(String arenaType) {
        return PillarsConfig.getRequiredPlayers(arenaType);
    }

    /**
     * Get maximum players for an arena type.
     * @param arenaType The arena type (type1, type2, type3, type4)
     * @return The maximum number of players
     */
    @Override
    public int getMaxPlayers(String arenaType) {
        return PillarsConfig.getMaxPlayers(arenaType);
    }

    /**
     * Check if an arena type's queue should have a waiting period timer.
     * @param arenaType The arena type (type1, type2, type3, type4)
     * @return true if timer should be used, false for immediate launch
     */
    @Override
    public boolean needsWaitingPeriod(String arenaType) {
        return PillarsConfig.needsWaitingPeriod(arenaType);
    }

    @Override
    public BaseMatch createMatch(Arena arena, List<Player> players) {
        // Every match shares the one item pool manager and receives this instance so it can report
        // its arena free when it ends.
        return new PillarsMatch(arena, players, plugin, itemPoolManager, this);
    }

    @Override
    public void loadArenas() {
        List<Arena> arenas = pillarsConfig.loadArenas();
        for (Arena arena : arenas) {
            arenaManager.registerArena(arena);
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " Pillars arena(s)");
    }

    @Override
    public String getConfigFile() {
        return CONFIG_FILE;
    }

    @Override
    public void onEnable() {
        listener = new PillarsListener(matchManager, plugin, plugin.getExitHandler());
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
    }

    @Override
    public void onDisable() {
        listener = null;
    }

    @Override
    public List<Command> getCommands() {
        return List.of();
    }

    /**
     * Called when an arena becomes available.
     * @param arenaName The name of the available arena
     */
    public void onArenaAvailable(String arenaName) {
        // NAME is passed as the minigame key so the queue can start the next match in this arena.
        plugin.getQueueManager().onArenaAvailable(NAME, arenaName);
    }

    /**
     * Reload the item pool configuration.
     */
    public void reloadItemPool() {
        itemPoolManager.reload();
    }

    /**
     * Get the item pool manager.
     * @return The item pool manager
     */
    public ItemPoolManager getItemPoolManager() {
        return itemPoolManager;
    }
}
