package com.syvator.minigames.framework.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Represents a minigame arena/map.
 * Contains spawn locations and arena-specific configuration data.
 */
public class Arena {
    private final String name;
    private final String minigameType;
    private final World world;
    private final List<Location> spawnLocations;
    private final Map<String, Object> customData;
    /**
     * Starts false. This is a plain flag with no locking, and ArenaManager sets it through
     * assignArena and releaseArena.
     */
    private boolean inUse;
    
    /**
     * Creates a new arena.
     * 
     * @param name The arena name
     * @param minigameType The type of minigame this arena is for
     * @param world The world this arena is in
     */
    public Arena(String name, String minigameType, World world) {
        this.name = name;
        this.minigameType = minigameType;
        this.world = world;
        this.spawnLocations = new ArrayList<>();
        this.customData = new HashMap<>();
        this.inUse = false;
    }
    
    /**
     * Gets the arena name.
     * 
     * @return The arena name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Gets the minigame type this arena is for.
     * 
     * @return The minigame type
     */
    public String getMinigameType() {
        return minigameType;
    }
    
    /**
     * Gets the world this arena is in.
     * 
     * @return The world
     */
    public World getWorld() {
        return world;
    }
    
    /**
     * Gets all spawn locations for this arena.
     * 
     * @return List of spawn locations
     */
    public List<Location> getSpawnLocations() {
        // Returns a shallow copy. Adding or removing entries in the returned list does not change
        // the arena, but the Location objects are shared. Use addSpawnLocation to add spawns.
        return new ArrayList<>(spawnLocations);
    }
    
    /**
     * Adds a spawn location to this arena.
     * 
     * @param location The spawn location
     */
    public void addSpawnLocation(Location location) {
        spawnLocations.add(location);
    }
    
    /**
     * Gets custom data for this arena.
     * 
     * @return The custom data map
     */
    public Map<String, Object> getCustomData() {
        // Returns the live map, so changes made by callers are stored in the arena.
        return customData;
    }
    
    /**
     * Gets a custom data value.
     * 
     * @param key The data key
     * @return The data value, or null if not found
     */
    public Object getCustomData(String key) {
        return customData.get(key);
    }
    
    /**
     * Sets a custom data value.
     * 
     * @param key The data key
     * @param value The data value
     */
    public void setCustomData(String key, Object value) {
        // Overwrites any existing value for the key. A stored null cannot be told apart from a
        // missing key through getCustomData(key).
        customData.put(key, value);
    }
    
    /**
     * Checks if this arena is currently in use.
     * 
     * @return true if in use, false otherwise
     */
    public boolean isInUse() {
        return inUse;
    }
    
    /**
     * Sets whether this arena is in use.
     * 
     * @param inUse true if in use, false otherwise
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
