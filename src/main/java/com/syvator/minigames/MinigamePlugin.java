package com.syvator.minigames;

import com.syvator.minigames.framework.arena.ArenaManager;
import com.syvator.minigames.framework.commands.MinigameCommand;
import com.syvator.minigames.framework.config.ConfigManager;
import com.syvator.minigames.framework.listeners.FrameworkListener;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.minigame.Minigame;
import com.syvator.minigames.framework.queue.QueueManager;
import com.syvator.minigames.framework.registry.MinigameRegistry;
import com.syvator.minigames.framework.stats.StatsManager;
import com.syvator.minigames.framework.util.ArenaStateManager;
import com.syvator.minigames.framework.util.CountdownManager;
import com.syvator.minigames.framework.util.ExitHandler;
import com.syvator.minigames.framework.util.InventoryManager;
import com.syvator.minigames.framework.util.SpawnLocationManager;
import com.syvator.minigames.framework.util.TeleportManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for the Minigame Framework.
 * This is the entry point for the plugin.
 */
public class MinigamePlugin extends JavaPlugin {
    /**
     * Every manager field stays null until onEnable assigns it, so the getters below return null
     * if called before the plugin is enabled.
     */
    private ConfigManager configManager;
    private ArenaManager arenaManager;
    private MatchManager matchManager;
    private MinigameRegistry minigameRegistry;
    private QueueManager queueManager;
    private SpawnLocationManager spawnLocationManager;
    private InventoryManager inventoryManager;
    private ExitHandler exitHandler;
    private CountdownManager countdownManager;
    private TeleportManager teleportManager;
    private ArenaStateManager arenaStateManager;
    private StatsManager statsManager;
    
    /**
     * Sets up all framework services, then registers listeners, the command, minigames and
     * placeholders. Later steps use objects built in earlier ones, so the order here matters.
     */
    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        configManager = new ConfigManager(this);
        // Construction order follows the dependencies. The registry needs the arena and match
        // managers, the queue needs the registry, the exit handler and teleport manager need the
        // spawn location manager, and the stats manager needs the config manager.
        arenaManager = new ArenaManager();
        matchManager = new MatchManager();
        minigameRegistry = new MinigameRegistry(arenaManager, matchManager);
        queueManager = new QueueManager(minigameRegistry, arenaManager, matchManager, this);
        spawnLocationManager = new SpawnLocationManager(this);
        inventoryManager = new InventoryManager();
        exitHandler = new ExitHandler(this, spawnLocationManager, inventoryManager);
        countdownManager = new CountdownManager(this);
        teleportManager = new TeleportManager(spawnLocationManager);
        arenaStateManager = new ArenaStateManager();
        statsManager = new StatsManager(this, configManager);
        
        // Register event listeners
        getServer().getPluginManager().registerEvents(new FrameworkListener(queueManager, matchManager, exitHandler), this);
        
        // Register command
        MinigameCommand command = new MinigameCommand(this, minigameRegistry, queueManager, matchManager);
        // Bukkit's getCommand returns null when the command is not declared in the plugin
        // descriptor, and this line would then throw.
        getCommand("minigame").setExecutor(command);
        getCommand("minigame").setTabCompleter(command);
        
        // Register minigames
        registerMinigames();
        
        // Register PlaceholderAPI expansion (optional - only if PlaceholderAPI is present)
        registerPlaceholderAPI();
        
        // Schedule periodic stats auto-save (every 6000 ticks)
        getServer().getScheduler().runTaskTimerAsynchronously(this, () -> {
            // The task runs off the main thread. The first save happens 6000 ticks after enable
            // and then every 6000 ticks, which is 300 seconds (5 minutes) at 20 ticks per second.
            if (statsManager != null) {
                statsManager.saveStats();
            }
        }, 6000L, 6000L);
        
        getLogger().info("Minigame Framework has been enabled!");
    }
    
    /**
     * Each step is null-checked because onDisable can also run when onEnable stopped partway and
     * left fields unset.
     */
    @Override
    public void onDisable() {
        // Force save stats synchronously before shutdown
        if (statsManager != null) {
            // The save runs synchronously because Bukkit cancels this plugin's scheduled tasks on
            // disable, so an async save started here might never finish.
            statsManager.saveStatsSync();
        }
        
        // Disable all minigames
        if (minigameRegistry != null) {
            for (Minigame minigame : minigameRegistry.getAllMinigames()) {
                // Minigames are disabled before matches, queues and arenas are cleared, so their
                // own shutdown logic can still see that state.
                minigame.onDisable();
            }
        }
        
        // Clear matches
        if (matchManager != null) {
            matchManager.clear();
        }
        
        // Clear queues
        if (queueManager != null) {
            queueManager.clear();
        }
        
        // Clear arenas
        if (arenaManager != null) {
            arenaManager.clear();
        }
        
        // Clear inventory manager
        if (inventoryManager != null) {
            inventoryManager.clearAll();
        }
        
        getLogger().info("Minigame Framework has been disabled!");
    }
    
    /**
     * Registers all available minigames with the framework.
     * Each minigame instance is registered so the framework can manage them.
     */
    private void registerMinigames() {
        // Check config to see if minigames are enabled
        org.bukkit.configuration.file.FileConfiguration config = getConfig();
        
        // Register Sumo minigame if enabled
        if (config.getBoolean("minigames.sumo", true)) {
            // A missing key defaults to true, so a minigame is registered unless its key is
            // explicitly set to false.
            com.syvator.minigames.minigames.sumo.SumoMinigame sumoMinigame = 
                new com.syvator.minigames.minigames.sumo.SumoMinigame(this, configManager, minigameRegistry);
            minigameRegistry.register(sumoMinigame);
            getLogger().info("Registered Sumo minigame");
        } else {
            getLogger().info("Sumo minigame is disabled in config");
        }
        
        // Register Pillars of Fortune minigame if enabled
        if (config.getBoolean("minigames.pillars", true)) {
            com.syvator.minigames.minigames.pillars.PillarsMinigame pillarsMinigame = 
                new com.syvator.minigames.minigames.pillars.PillarsMinigame(this, configManager, minigameRegistry);
            minigameRegistry.register(pillarsMinigame);
            getLogger().info("Registered Pillars of Fortune minigame");
        } else {
            getLogger().info("Pillars of Fortune minigame is disabled in config");
        }
        
        // The count comes from the registry, so it includes only the minigames registered above.
        getLogger().info("Registered " + minigameRegistry.getAllMinigames().size() + " minigame(s)");
    }
    
    /**
     * Gets the config manager.
     * 
     * @return The config manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    /**
     * Gets the arena manager.
     * 
     * @return The arena manager
     */
    public ArenaManager getArenaManager() {
        return arenaManager;
    }
    
    /**
     * Gets the match manager.
     * 
     * @return The match manager
     */
    public MatchManager getMatchManager() {
        return matchManager;
    }
    
    /**
     * Gets the minigame registry.
     * 
     * @return The minigame registry
     */
    public MinigameRegistry getMinigameRegistry() {
        return minigameRegistry;
    }
    
    /**
     * Gets the queue manager.
     * 
     * @return The queue manager
     */
    public QueueManager getQueueManager() {
        return queueManager;
    }
    
    /**
     * Gets the spawn location manager.
     * 
     * @return The spawn location manager
     */
    public SpawnLocationManager getSpawnLocationManager() {
        return spawnLocationManager;
    }
    
    /**
     * Gets the inventory manager.
     * 
     * @return The inventory manager
     */
    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }
    
    /**
     * Gets the exit handler.
     * 
     * @return The exit handler
     */
    public ExitHandler getExitHandler() {
        return exitHandler;
    }
    
    /**
     * Gets the countdown manager.
     * 
     * @return The countdown manager
     */
    public CountdownManager getCountdownManager() {
        return countdownManager;
    }
    
    /**
     * Gets the teleport manager.
     * 
     * @return The teleport manager
     */
    public TeleportManager getTeleportManager() {
        return teleportManager;
    }
    
    /**
     * Gets the arena state manager.
     * 
     * @return The arena state manager
     */
    public ArenaStateManager getArenaStateManager() {
        return arenaStateManager;
    }
    
    /**
     * Gets the stats manager.
     * 
     * @return The stats manager
     */
    public StatsManager getStatsManager() {
        return statsManager;
    }
    
    /**
     * Registers PlaceholderAPI expansion if PlaceholderAPI is present.
     * This is optional and the plugin works without it.
     */
    private void registerPlaceholderAPI() {
        // Check if PlaceholderAPI is installed
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // PlaceholderAPI is present, register the expansion
            com.syvator.minigames.framework.stats.MinigamesPlaceholderExpansion expansion = 
                new com.syvator.minigames.framework.stats.MinigamesPlaceholderExpansion(
                    statsManager, minigameRegistry, arenaManager);
            
            // register() returning false is only logged, and enabling continues without
            // placeholders.
            if (expansion.register()) {
                getLogger().info("PlaceholderAPI expansion registered successfully!");
            } else {
                getLogger().warning("Failed to register PlaceholderAPI expansion!");
            }
        } else {
            getLogger().info("PlaceholderAPI not found - placeholders will not be available");
        }
    }
    
    /**
     * Reloads all configurations and arenas from disk.
     * Clears all loaded arenas and re-registers them with minigames.
     */
    public void reloadConfigs() {
        // Reload Bukkit config
        reloadConfig();
        
        // Clear arena manager (will be repopulated by minigames)
        arenaManager.clear();
        
        // Reload arenas for each registered minigame
        for (Minigame minigame : minigameRegistry.getAllMinigames()) {
            // Re-register arenas with the minigame
            minigame.loadArenas();
            // The arena manager was emptied before this loop, so an arena is available again only
            // if this minigame's loadArenas registers it.
            getLogger().info("Reloaded arenas for " + minigame.getDisplayName());
        }
        
        getLogger().info("Configuration reloaded successfully!");
    }
}
