package com.syvator.minigames.framework.config;

import com.syvator.minigames.framework.arena.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Handles loading and parsing arena configurations from a minigame's config file.
 * Supports per-minigame arena parsing.
 */
public class ArenaConfig {
    private final ConfigManager configManager;
    private final String configFileName;
    
    /**
     * Creates a new arena config handler.
     * 
     * @param configManager The config manager instance
     * @param configFileName The config file name
     */
    public ArenaConfig(ConfigManager configManager, String configFileName) {
        this.configManager = configManager;
        this.configFileName = configFileName;
    }
    
    /**
     * Loads all arenas from the config file for a specific minigame.
     * Arenas are read from the "arenas" section of the file.
     * 
     * @param minigameType The minigame type (used for arena registration)
     * @return List of loaded arenas
     */
    public List<Arena> loadArenas(String minigameType) {
        List<Arena> arenas = new ArrayList<>();
        // Reads the file named by configFileName through the config manager, not the plugin's main
        // config.
        FileConfiguration config = configManager.getConfig(configFileName);
        
        ConfigurationSection arenasSection = config.getConfigurationSection("arenas");
        if (arenasSection == null) {
            return arenas;
        }
        
        // getKeys(false) lists only the direct children of "arenas", so each key is one arena
        // name.
        for (String arenaName : arenasSection.getKeys(false)) {
            ConfigurationSection arenaSection = arenasSection.getConfigurationSection(arenaName);
            // Entries under "arenas" that are plain values instead of sections are skipped without
            // a log message.
            if (arenaSection == null) {
                continue;
            }
            
            // A failure in one arena is logged and skipped, so the remaining arenas still load.
            try {
                Arena arena = parseArena(arenaName, minigameType, arenaSection);
                if (arena != null) {
                    arenas.add(arena);
                }
            } catch (Exception e) {
                Bukkit.getLogger().warning("Failed to load arena " + arenaName + ": " + e.getMessage());
            }
        }
        
        return arenas;
    }
    
    /**
     * Parses an arena from a configuration section.
     * 
     * @param name The arena name
     * @param minigameType The minigame type
     * @param section The configuration section
     * @return The parsed Arena, or null if invalid
     */
    private Arena parseArena(String name, String minigameType, ConfigurationSection section) {
        String worldName = section.getString("world");
        // An arena without a "world" key is skipped silently.
        if (worldName == null) {
            return null;
        }
        
        World world = Bukkit.getWorld(worldName);
        // The world must already be loaded when arenas are parsed, otherwise the arena is skipped
        // with a warning.
        if (world == null) {
            Bukkit.getLogger().warning("World '" + worldName + "' not found for arena " + name);
            return null;
        }
        
        Arena arena = new Arena(name, minigameType, world);
        
        // Parse spawn locations
        List<Map<?, ?>> spawnsList = section.getMapList("spawns");
        // A spawn entry with a missing or non-numeric x, y or z gets 0.0 for it, and yaw and pitch
        // default to 0.
        for (Map<?, ?> spawnMap : spawnsList) {
            double x = getDouble(spawnMap, "x");
            double y = getDouble(spawnMap, "y");
            double z = getDouble(spawnMap, "z");
            float yaw = (float) getDouble(spawnMap, "yaw", 0.0);
            float pitch = (float) getDouble(spawnMap, "pitch", 0.0);
            
            Location spawn = new Location(world, x, y, z, yaw, pitch);
            arena.addSpawnLocation(spawn);
        }
        
        // Parse platform boundaries
        ConfigurationSection platformSection = section.getConfigurationSection("platform");
        if (platformSection != null) {
            Map<String, Object> platformData = new HashMap<>();
            
            // Support both old format (min_x, max_x, etc.) and new format (corner1, corner2)
            ConfigurationSection corner1Section = platformSection.getConfigurationSection("corner1");
            ConfigurationSection corner2Section = platformSection.getConfigurationSection("corner2");
            
            // The corner format is used only when both corners are present. With one corner or
            // none, the old min/max keys are read instead.
            if (corner1Section != null && corner2Section != null) {
                // New format: corner1 and corner2
                // Use Math.floor() to handle negative coordinates correctly
                int corner1X = (int) Math.floor(corner1Section.getDouble("x"));
                // Math.floor maps -0.5 to -1, while a plain int cast would give 0, so negative
                // coordinates land on the block that contains them.
                int corner1Z = (int) Math.floor(corner1Section.getDouble("z"));
                int corner2X = (int) Math.floor(corner2Section.getDouble("x"));
                int corner2Z = (int) Math.floor(corner2Section.getDouble("z"));
                
                // Determine min/max from the two corners
                int minX = Math.min(corner1X, corner2X);
                // Corners may be given in any order. For example, corner1 (10, -5) and corner2 (2,
                // 7) give min_x 2, max_x 10, min_z -5 and max_z 7.
                int maxX = Math.max(corner1X, corner2X);
                int minZ = Math.min(corner1Z, corner2Z);
                int maxZ = Math.max(corner1Z, corner2Z);
                
                // Y values come from the platform section
                platformData.put("min_x", minX);
                platformData.put("max_x", maxX);
                platformData.put("min_z", minZ);
                platformData.put("max_z", maxZ);
                // Missing floor_y or dq_y values are stored as 0. All stored values are Integers.
                platformData.put("floor_y", platformSection.getInt("floor_y"));
                platformData.put("dq_y", platformSection.getInt("dq_y"));
            } else {
                // Old format: min_x, max_x, min_z, max_z, base_y, dq_y
                platformData.put("min_x", platformSection.getInt("min_x"));
                // Missing bounds in the old format are stored as 0.
                platformData.put("max_x", platformSection.getInt("max_x"));
                platformData.put("min_z", platformSection.getInt("min_z"));
                platformData.put("max_z", platformSection.getInt("max_z"));
                // Support both base_y and floor_y
                platformData.put("floor_y", platformSection.getInt("base_y", platformSection.getInt("floor_y")));
                // For floor_y, base_y takes precedence when present, with floor_y as the fallback
                // and 0 when neither exists.
                platformData.put("dq_y", platformSection.getInt("dq_y", 0));
            }
            
            arena.setCustomData("platform", platformData);
        }
        
        // Parse DQ Y level if specified at arena level
        if (section.contains("dq_y")) {
            // This is stored separately from the platform's dq_y, so an arena can carry both
            // values.
            arena.setCustomData("dq_y", section.getInt("dq_y", 0));
        }
        
        return arena;
    }
    
    /**
     * Gets a double value from a map.
     * 
     * @param map The map
     * @param key The key
     * @return The double value, or 0.0 if not found
     */
    private double getDouble(Map<?, ?> map, String key) {
        return getDouble(map, key, 0.0);
    }
    
    /**
     * Gets a double value from a map with a default.
     * 
     * @param map The map
     * @param key The key
     * @param defaultValue The default value
     * @return The double value, or default if not found
     */
    private double getDouble(Map<?, ?> map, String key, double defaultValue) {
        // Only numeric values are accepted. A quoted string such as "1.5" falls back to the
        // default.
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return defaultValue;
    }
}
