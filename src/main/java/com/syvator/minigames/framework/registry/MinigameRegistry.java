package com.syvator.minigames.framework.registry;

import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.arena.ArenaManager;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.minigame.Minigame;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Registry for managing minigames and their matches
 */
public class MinigameRegistry {
    private final Map<String, Minigame> minigames;
    private final ArenaManager arenaManager;
    private final MatchManager matchManager;
    
    public MinigameRegistry(ArenaManager arenaManager, MatchManager matchManager) {
        this.minigames = new HashMap<>();
        this.arenaManager = arenaManager;
        this.matchManager = matchManager;
    }
    
    /**
     * Register a minigame
     */
    public void register(Minigame minigame) {
        String name = minigame.getName();
        // Duplicate names throw before anything changes, so the registered minigame stays and its
        // onEnable is not run again.
        if (minigames.containsKey(name)) {
            throw new IllegalArgumentException("Minigame with name '" + name + "' is already registered");
        }
        
        // Stored before onEnable and loadArenas, so the minigame can already be looked up by name
        // while they run.
        minigames.put(name, minigame);
        minigame.onEnable();
        minigame.loadArenas();
    }
    
    /**
     * Unregister a minigame
     */
    public void unregister(String name) {
        // An unknown name does nothing. onDisable runs after removal, so lookups no longer return
        // it.
        Minigame minigame = minigames.remove(name);
        if (minigame != null) {
            minigame.onDisable();
        }
    }
    
    /**
     * Get a minigame by name
     */
    public Minigame getMinigame(String name) {
        return minigames.get(name);
    }
    
    /**
     * Get a minigame by command name
     */
    public Minigame getMinigameByCommand(String commandName) {
        // Matches case-insensitively. If several minigames share a command name, the one returned
        // depends on map iteration order. Returns null when none matches.
        for (Minigame minigame : minigames.values()) {
            if (minigame.getCommandName().equalsIgnoreCase(commandName)) {
                return minigame;
            }
        }
        return null;
    }
    
    /**
     * Get all registered minigames
     */
    public Collection<Minigame> getAllMinigames() {
        // Read-only view over the live map, so later registrations show up in it.
        return Collections.unmodifiableCollection(minigames.values());
    }
    
    /**
     * Start a match for a minigame
     */
    public void startMatch(String minigameType, List<Player> players) {
        // minigameType is the registered name, which is also the ArenaManager key. An unknown type
        // or no free arena ends silently without creating a match.
        Minigame minigame = getMinigame(minigameType);
        if (minigame == null) return;
        
        // Get available arena (checks global ArenaManager)
        Arena arena = arenaManager.getAvailableArena(minigameType);
        if (arena == null) {
            // No arenas available
            return;
        }
        
        // Assign arena to match
        arenaManager.assignArena(arena);
        
        // Create and start match
        BaseMatch match = minigame.createMatch(arena, players);
        // The match is registered before start() runs, so it is already tracked while starting.
        matchManager.registerMatch(match);
        match.start();
    }
    
    /**
     * Handle match end (called when match ends)
     */
    public void onMatchEnd(BaseMatch match) {
        // Counterpart of startMatch: untracks the match and releases the arena taken there.
        matchManager.unregisterMatch(match);
        arenaManager.releaseArena(match.getArena());
    }
}
