/*
 * Connects Sumo to the shared minigame framework. Arena definitions come from SumoConfig, and each
 * one is registered with the plugin's arena manager. Arenas are typed by how many spawns they
 * have, and per-type player limits and waiting rules are handed to SumoConfig's static methods.
 * Each SumoMatch created here keeps a reference back to this object, so when a match ends it calls
 * onArenaAvailable, which passes the arena name on to the queue manager under the "sumo" name.
 * onEnable creates the event listener and registers it with the server.
 */
package com.syvator.minigames.minigames.sumo;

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
 * Sumo minigame implementation.
 * Last player standing wins.
 */
public class SumoMinigame implements Minigame {
    
    // Minigame metadata
    private static final String NAME = "sumo";
    private static final String DISPLAY_NAME = "Sumo Arena";
    private static final String CONFIG_DIR = "arenas/sumo";
    private static final int REQUIRED_PLAYERS = 0; // Uses type-based requirements
    
    private final MinigamePlugin plugin;
    private final ConfigManager configManager;
    private final MinigameRegistry registry;
    private final ArenaManager arenaManager;
    private final MatchManager matchManager;
    private final SumoConfig sumoConfig;
    
    // Match event listener
    private SumoListener listener;
    
    public SumoMinigame(MinigamePlugin plugin, ConfigManager configManager, MinigameRegistry registry) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.registry = registry;
        this.arenaManager = plugin.getArenaManager();
        this.matchManager = plugin.getMatchManager();
        // A single SumoConfig is built here and reused by every later loadArenas call.
        this.sumoConfig = new SumoConfig(configManager, plugin);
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
        return REQUIRED_PLAYERS;
    }
    
    @Override
    public String getArenaType(Arena arena) {
        // The type is decided by spawn count alone: 2 spawns gives "type1", 4 gives "type2", and
        // any other count, such as 0, 3 or 5, falls through to null.
        int spawnCount = arena.getSpawnLocations().size();
        
        // Check if it has exactly 2 spawns = type1 (duel)
        if (spawnCount == 2) {
            return "type1";
        }
        
        // Check if it has exactly 4 spawns = type2 (free for all)
        if (spawnCount == 4) {
            return "type2";
        }
        
        return null; // Invalid for Sumo
    }
    
    @Override
    public List<String> getArenaTypes() {
        // These strings must match the values getArenaType can return, since both describe the
        // same two types.
        return List.of("type1", "type2");
    }
    
    @Override
    public int getRequiredPlayers(String arenaType) {
        // The arena type is looked up in SumoConfig rather than taken from REQUIRED_PLAYERS, which
        // is always zero.
        return SumoConfig.getRequiredPlayers(arenaType);
    }
    
    @Override
    public int getMaxPlayers(String arenaType) {
        return SumoConfig.getMaxPlayers(arenaType);
    }
    
    @Override
    public boolean needsWaitingPeriod(String arenaType) {
        return SumoConfig.needsWaitingPeriod(arenaType);
    }
    
    @Override
    public BaseMatch createMatch(Arena arena, List<Player> players) {
        // Passing this lets the match report back through onArenaAvailable once it has ended.
        return new SumoMatch(arena, players, plugin, this);
    }
    
    @Override
    public void loadArenas() {
        List<Arena> arenas = sumoConfig.loadArenas();
        for (Arena arena : arenas) {
            // Arenas are registered in the order SumoConfig returns them; an empty list registers
            // nothing and the log line reports 0.
            arenaManager.registerArena(arena);
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " Sumo arena(s)");
    }
    
    @Override
    public String getConfigFile() {
        return CONFIG_DIR;
    }
    
    @Override
    public void onEnable() {
        // Create and register the Sumo match listener
        listener = new SumoListener(plugin.getMatchManager(), plugin, plugin.getExitHandler());
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
    }
    
    @Override
    public void onDisable() {
        listener = null;
    }
    
    @Override
    public List<Command> getCommands() {
        // No Sumo-specific commands
        return List.of();
    }
    
    /**
     * Notify the minigame that an arena is now available.
     * Called after a match in the arena has ended.
     * 
     * @param arenaName The name of the arena that is now available
     */
    public void onArenaAvailable(String arenaName) {
        // The queue is identified by NAME, the same value that getName and getCommandName return.
        plugin.getQueueManager().onArenaAvailable(NAME, arenaName);
    }
    
}
