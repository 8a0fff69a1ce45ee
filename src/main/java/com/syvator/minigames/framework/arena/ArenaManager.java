package com.syvator.minigames.framework.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages arena loading, allocation, and tracking.
 */
public class ArenaManager {
    /**
     * Arenas are keyed by minigame type. Each list keeps registration order and may hold
     * duplicates.
     */
    private final Map<String, List<Arena>> arenasByType;
    
    /**
     * Creates a new arena manager.
     */
    public ArenaManager() {
        this.arenasByType = new HashMap<>();
    }
    
    /**
     * Registers an arena with the manager.
     * 
     * @param arena The arena to register
     */
    public void registerArena(Arena arena) {
        String type = arena.getMinigameType();
        // No duplicate check is made, so registering the same arena twice puts it in the list
        // twice.
        arenasByType.computeIfAbsent(type, k -> new ArrayList<>()).add(arena);
    }
    
    /**
     * Gets an available arena for the given minigame type.
     * 
     * @param minigameType The minigame type
     * @return An available arena, or null if none available
     */
    public Arena getAvailableArena(String minigameType) {
        List<Arena> arenas = arenasByType.get(minigameType);
        if (arenas == null) {
            return null;
        }
        
        // Returns the first free arena in registration order. It does not mark the arena as used,
        // so callers must call assignArena before the next lookup or the same arena is handed out
        // again.
        for (Arena arena : arenas) {
            if (!arena.isInUse()) {
                return arena;
            }
        }
        
        return null;
    }
    
    /**
     * Assigns an arena to a match (marks it as in use).
     * 
     * @param arena The arena to assign
     */
    public void assignArena(Arena arena) {
        // Does not check whether the arena is already in use.
        arena.setInUse(true);
    }
    
    /**
     * Releases an arena (marks it as available).
     * 
     * @param arena The arena to release
     */
    public void releaseArena(Arena arena) {
        arena.setInUse(false);
    }
    
    /**
     * Gets all arenas for a given minigame type.
     * 
     * @param minigameType The minigame type
     * @return List of arenas
     */
    public List<Arena> getArenas(String minigameType) {
        // Returns a copy, or an empty list for an unknown type. Changing it does not affect the
        // registry.
        return new ArrayList<>(arenasByType.getOrDefault(minigameType, new ArrayList<>()));
    }

    /**
     * Finds an arena by name with a case-sensitive exact match and returns the first match.
     * Returns null for an unknown type or name.
     */
    public Arena getArena(String minigameType, String arenaName) {
        List<Arena> arenas = arenasByType.get(minigameType);
        if (arenas == null) {
            return null;
        }
        
        // Find arena by name
        for (Arena arena : arenas) {
            if (arena.getName().equals(arenaName)) {
                return arena;
            }
        }
        
        return null;
    }
    
    /**
     * Clears all arenas (useful for reloading).
     */
    public void clear() {
        // Drops every arena of every type, including arenas currently marked in use.
        arenasByType.clear();
    }
    
    /**
     * Gets all arenas of a specific type for a minigame.
     * Only returns arenas where arenaType matches the specified type.
     * If no arenas of that type exist, returns an empty list.
     * 
     * @param minigameType The minigame type
     * @param arenaType The arena type
     * @param minigame The minigame instance to check arena types
     * @return List of arenas of the specified type
     */
    public List<Arena> getArenasOfType(String minigameType, String arenaType, com.syvator.minigames.framework.minigame.Minigame minigame) {
        List<Arena> allArenas = getArenas(minigameType);
        List<Arena> matchingArenas = new ArrayList<>();
        
        for (Arena arena : allArenas) {
            // The minigame decides each arena's type. A null arenaType argument matches no arena.
            String arenaTypeForArena = minigame.getArenaType(arena);
            // Use exact string match - only return arenas that match the specific type
            // If arenaType is null or doesn't match, the arena is excluded from matchingArenas
            if (arenaType != null && arenaType.equals(arenaTypeForArena)) {
                matchingArenas.add(arena);
            }
        }
        
        return matchingArenas;
    }
    
    /**
     * Gets an available arena of a specific type for the given minigame type.
     * 
     * @param minigameType The minigame type
     * @param arenaType The arena type
     * @param minigame The minigame instance to check arena types
     * @return An available arena of the specified type, or null if none available
     */
    public Arena getAvailableArenaOfType(String minigameType, String arenaType, com.syvator.minigames.framework.minigame.Minigame minigame) {
        // Filters by type first, then returns the first arena that is not in use, in registration
        // order. It does not assign the arena.
        List<Arena> arenas = getArenasOfType(minigameType, arenaType, minigame);
        
        // Try to find an available arena of the requested type
        for (Arena arena : arenas) {
            if (!arena.isInUse()) {
                return arena;
            }
        }
        
        // No available arenas of the requested type
        return null;
    }
}
