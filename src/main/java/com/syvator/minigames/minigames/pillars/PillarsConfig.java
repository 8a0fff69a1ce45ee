/*
 * Loads pillars arenas from every .yml file under arenas/pillars in the plugin data folder and
 * returns the ones that pass validation. For each file, loadArenas asks parseArena for an Arena
 * built from the world name, spawn list and optional dq_y. It then checks the world through
 * validateWorldName, using a set and map of worlds claimed by earlier files in the same call, and
 * stores padded bounds as custom data. The static methods map arena type strings to player counts.
 */
package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.config.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class PillarsConfig {
    private static final String MINIGAME_TYPE = "pillars";
    private static final String ARENAS_DIR = "arenas/pillars";
    
    private final ConfigManager configManager;
    private final MinigamePlugin plugin;
    
    public PillarsConfig(ConfigManager configManager, MinigamePlugin plugin) {
        this.configManager = configManager;
        this.plugin = plugin;
    }
    
    /**
     * Creates the directory and returns an empty list when it is missing. An exception in one file
     * is logged and skips only that file. When two files name the same world, the one listed first
     * by listFiles is kept.
     */
    public List<Arena> loadArenas() {
        List<Arena> validArenas = new ArrayList<>();
        File arenasDir = new File(plugin.getDataFolder(), ARENAS_DIR);
        
        if (!arenasDir.exists()) {
            arenasDir.mkdirs();
            return validArenas;
        }
        
        File[] arenaFiles = arenasDir.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the path is not a directory or cannot be read, so this
        // guards the loop.
        if (arenaFiles == null) {
            return validArenas;
        }
        
        Set<String> usedWorldNames = new HashSet<>();
        Map<String, String> worldToArenaMap = new HashMap<>();
        
        for (File arenaFile : arenaFiles) {
            // Every ".yml" in the name is removed, so "sky.yml" becomes "sky".
            String arenaName = arenaFile.getName().replace(".yml", "");
            String configPath = ARENAS_DIR + "/" + arenaFile.getName();
            
            try {
                FileConfiguration config = configManager.getConfig(configPath);
                Arena arena = parseArena(arenaName, config);
                
                if (arena != null) {
                    // A non-null arena from parseArena always carries a resolved world, so
                    // getWorld is not null here.
                    String worldName = arena.getWorld().getName();
                    
                    if (validateWorldName(arenaName, worldName, usedWorldNames, worldToArenaMap)) {
                        usedWorldNames.add(worldName);
                        worldToArenaMap.put(worldName, arenaName);
                        
                        // Calculate arena bounds from spawn locations (with a 10-block padding)
                        if (!arena.getSpawnLocations().isEmpty()) {
                            // Arenas with no spawns get no "arena_bounds" entry, so readers of
                            // that key must handle its absence.
                            ArenaBounds bounds = ArenaBounds.calculateFromSpawns(arena.getSpawnLocations(), 10);
                            arena.setCustomData("arena_bounds", bounds.toMap());
                        }
                        
                        validArenas.add(arena);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load arena " + arenaName + ": " + e.getMessage());
            }
        }
        
        return validArenas;
    }
    
    /**
     * Returns null after logging when the world key is missing or empty, or when Bukkit.getWorld
     * finds no loaded world of that name.
     */
    private Arena parseArena(String name, FileConfiguration config) {
        String worldName = config.getString("world");
        
        if (worldName == null || worldName.isEmpty()) {
            plugin.getLogger().warning("Arena '" + name + "' has no world specified - skipping");
            return null;
        }
        
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("World '" + worldName + "' not found for arena " + name);
            return null;
        }
        
        Arena arena = new Arena(name, MINIGAME_TYPE, world);
        
        // A spawn entry missing x, y or z, or holding a non-numeric value there, is placed at 0.0
        // on that axis; yaw and pitch default to 0.
        List<Map<?, ?>> spawnsList = config.getMapList("spawns");
        for (Map<?, ?> spawnMap : spawnsList) {
            double x = getDouble(spawnMap, "x");
            double y = getDouble(spawnMap, "y");
            double z = getDouble(spawnMap, "z");
            float yaw = (float) getDouble(spawnMap, "yaw", 0.0);
            float pitch = (float) getDouble(spawnMap, "pitch", 0.0);
            
            Location spawn = new Location(world, x, y, z, yaw, pitch);
            arena.addSpawnLocation(spawn);
        }
        
        // The contains check leaves dq_y unset when the key is absent, instead of storing 0.
        if (config.contains("dq_y")) {
            arena.setCustomData("dq_y", config.getInt("dq_y", 0));
        }
        
        return arena;
    }
    
    private double getDouble(Map<?, ?> map, String key) {
        return getDouble(map, key, 0.0);
    }
    
    private double getDouble(Map<?, ?> map, String key, double defaultValue) {
        Object value = map.get(key);
        // Only numeric YAML values count; a quoted "12.5" is a String and yields the default.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return defaultValue;
    }
    
    private boolean validateWorldName(String arenaName, String worldName, Set<String> usedWorldNames, Map<String, String> worldToArenaMap) {
        // The reserved-name test ignores case, so "World" or "WORLD" is rejected as well.
        if (worldName.equalsIgnoreCase("world")) {
            Bukkit.getLogger().warning("Arena '" + arenaName + "' cannot use 'world' as its world name - use a dedicated world. Arena skipped.");
            return false;
        }
        
        // The duplicate test is an exact, case-sensitive match against worlds accepted earlier in
        // the same loadArenas call.
        if (usedWorldNames.contains(worldName)) {
            String conflictingArena = worldToArenaMap.get(worldName);
            Bukkit.getLogger().warning("Arena '" + arenaName + "' conflicts with arena '" + conflictingArena + "' - both use world '" + worldName + "'. Each arena must have a unique world. Arena skipped.");
            return false;
        }
        
        return true;
    }
    
    public String getArenasDir() {
        return ARENAS_DIR;
    }
    
    /**
     * Unknown types return 0; for example, "type3" needs 6 players out of a maximum of 8 from
     * getMaxPlayers.
     */
    public static int getRequiredPlayers(String arenaType) {
        switch (arenaType) {
            case "type1": return 2;
            case "type2": return 3;
            case "type3": return 6;
            case "type4": return 12;
            default: return 0;
        }
    }
    
    public static int getMaxPlayers(String arenaType) {
        switch (arenaType) {
            case "type1": return 2;
            case "type2": return 4;
            case "type3": return 8;
            case "type4": return 16;
            default: return 0;
        }
    }
    
    /**
     * This is true for exactly the types whose required count is below their maximum: type2, type3
     * and type4, but not type1 at 2 of 2.
     */
    public static boolean needsWaitingPeriod(String arenaType) {
        return "type2".equals(arenaType) || "type3".equals(arenaType) || "type4".equals(arenaType);
    }
}
