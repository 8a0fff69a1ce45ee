package com.syvator.minigames.minigames.sumo;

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
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Configuration loader for Sumo arena game type.
 * 
 * <b>Self-Contained Arena System:</b>
 * Each arena uses a separate, already loaded Bukkit world.
 * 
 * <p><b>Arena File Format</b> (arenas/sumo/{name}.yml):
 * <pre>
 * world: "ClassicSumo"      # Required: world name
 * spawns: [...]             # Player spawn locations
 * platform:                 # Platform boundaries
 *   min_x: -10
 *   max_x: 10
 *   min_z: -10
 *   max_z: 10
 *   floor_y: 64
 *   dq_y: 60                # Y-level for disqualification
 * </pre>
 * 
 * <p><b>Architecture:</b>
 * <ul>
 *   <li>Each arena: 1 arena = 1 world, no two arenas may share a world</li>
 *   <li>The default "world" cannot be used as an arena world</li>
 *   <li>No world copying or deletion</li>
 * </ul>
 */
public class SumoConfig {

    /**
     * Relative to the plugin data folder. It is also the prefix of the path handed to
     * ConfigManager.
     */
    private static final String ARENAS_DIR = "arenas/sumo";
    private static final String MINIGAME_TYPE = "sumo";

    private final ConfigManager configManager;
    private final MinigamePlugin plugin;

    public SumoConfig(ConfigManager configManager, MinigamePlugin plugin) {
        this.configManager = configManager;
        this.plugin = plugin;
    }

    // ==========================================
    // ARENA LOADING
    // ==========================================

    /**
     * Loads all arena configurations from disk.
     * 
     * <p><b>Self-Contained Arena Format:</b>
     * Each arena is a dedicated world with "world" field. No template copying.
     * 
     * @return List of loaded and validated arenas
     */
    public List<Arena> loadArenas() {
        List<Arena> validArenas = new ArrayList<>();
        File arenasDir = new File(plugin.getDataFolder(), ARENAS_DIR);

        // With no directory yet, the method returns an empty list once the directory has been
        // created.
        if (!arenasDir.exists()) {
            arenasDir.mkdirs();
            return validArenas;
        }

        // listFiles returns null if the path is not a directory or cannot be read.
        File[] arenaFiles = arenasDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (arenaFiles == null) return validArenas;

        // Track world names to prevent conflicts between arenas
        Set<String> usedWorldNames = new HashSet<>();
        Map<String, String> worldToArenaMap = new HashMap<>(); // Maps world name to arena name for error reporting

        for (File arenaFile : arenaFiles) {
            // Every ".yml" is removed, not only the suffix, so "a.yml.yml" gives "a".
            String arenaName = arenaFile.getName().replace(".yml", "");
            String configPath = ARENAS_DIR + "/" + arenaFile.getName();
            
            // A failure in one file is logged, and the remaining files still load.
            try {
                FileConfiguration config = configManager.getConfig(configPath);
                Arena arena = parseArena(arenaName, config);
                
                if (arena != null) {
                    String worldName = arena.getWorld().getName();
                    
                    // Validate world name for conflicts and issues
                    if (validateWorldName(arenaName, worldName, usedWorldNames, worldToArenaMap)) {
                        usedWorldNames.add(worldName);
                        worldToArenaMap.put(worldName, arenaName);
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
     * Parses a self-contained arena from YAML configuration.
     * 
     * @param name Arena name
     * @param config Loaded configuration file
     * @return Validated Arena object, or null if invalid
     */
    private Arena parseArena(String name, FileConfiguration config) {
        // World field is required
        String worldName = config.getString("world");
        if (worldName == null || worldName.isEmpty()) {
            plugin.getLogger().warning("Arena '" + name + "' has no world specified - skipping");
            return null;
        }

        // Verify world exists at runtime
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("World '" + worldName + "' not found for arena " + name);
            return null;
        }
        Arena arena = new Arena(name, MINIGAME_TYPE, world);

        // Parse spawns
        List<Map<?, ?>> spawnsList = config.getMapList("spawns");
        for (Map<?, ?> spawnMap : spawnsList) {
            double x = getDouble(spawnMap, "x");
            double y = getDouble(spawnMap, "y");
            double z = getDouble(spawnMap, "z");
            float yaw = (float) getDouble(spawnMap, "yaw", 0);
            float pitch = (float) getDouble(spawnMap, "pitch", 0);
            
            Location spawn = new Location(world, x, y, z, yaw, pitch);
            arena.addSpawnLocation(spawn);
        }

        // Parse platform data
        ConfigurationSection platformSection = config.getConfigurationSection("platform");
        if (platformSection != null) {
            Map<String, Object> platformData = new HashMap<>();
            
            // Check if using corner1/corner2 format or min/max format
            ConfigurationSection corner1Section = platformSection.getConfigurationSection("corner1");
            ConfigurationSection corner2Section = platformSection.getConfigurationSection("corner2");
            
            // Both corners must be present. With only one, the min/max keys are read instead.
            if (corner1Section != null && corner2Section != null) {
                // Corner format - calculate min/max from corners
                int corner1X = (int) Math.floor(corner1Section.getDouble("x"));
                int corner1Z = (int) Math.floor(corner1Section.getDouble("z"));
                int corner2X = (int) Math.floor(corner2Section.getDouble("x"));
                int corner2Z = (int) Math.floor(corner2Section.getDouble("z"));
                
                platformData.put("min_x", Math.min(corner1X, corner2X));
                platformData.put("max_x", Math.max(corner1X, corner2X));
                platformData.put("min_z", Math.min(corner1Z, corner2Z));
                platformData.put("max_z", Math.max(corner1Z, corner2Z));
                
                // Floor and disqualification heights
                platformData.put("floor_y", platformSection.getInt("floor_y"));
                platformData.put("dq_y", platformSection.getInt("dq_y"));
            } else {
                // Traditional min/max format (base_y takes precedence over floor_y)
                platformData.put("min_x", platformSection.getInt("min_x"));
                platformData.put("max_x", platformSection.getInt("max_x"));
                platformData.put("min_z", platformSection.getInt("min_z"));
                platformData.put("max_z", platformSection.getInt("max_z"));
                // base_y wins over floor_y. With neither key, the floor is 0.
                platformData.put("floor_y", platformSection.getInt("base_y", platformSection.getInt("floor_y")));
                platformData.put("dq_y", platformSection.getInt("dq_y", 0));
            }
            
            // All values stored here are Integers, which PlatformShrinker and SumoListener read
            // through their Number branch.
            arena.setCustomData("platform", platformData);
        }

        return arena;
    }

    private double getDouble(Map<?, ?> map, String key) {
        return getDouble(map, key, 0.0);
    }

    private double getDouble(Map<?, ?> map, String key, double defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return defaultValue;
    }
    
    /**
     * Validates a world name and logs warnings for rejected arenas.
     * 
     * <p><b>Validation Checks:</b>
     * <ul>
     *   <li>Use of the "world" world name</li>
     *   <li>Conflicts with other arena world names</li>
     * </ul>
     * 
     * @param arenaName The arena being validated
     * @param worldName The world name to validate
     * @param usedWorldNames Set of already-used world names
     * @param worldToArenaMap Mapping of world names to arena names for error reporting
     * @return true if world name is valid, false if it should cause arena to be skipped
     */
    private boolean validateWorldName(String arenaName, String worldName, Set<String> usedWorldNames, Map<String, String> worldToArenaMap) {
        // Check for "world" usage (not allowed)
        if (worldName.equalsIgnoreCase("world")) {
            Bukkit.getLogger().warning("Arena '" + arenaName + "' cannot use 'world' as its world name - use a dedicated world. Arena skipped.");
            return false;
        }
        
        // Check for conflicts with other arenas
        if (usedWorldNames.contains(worldName)) {
            String conflictingArena = worldToArenaMap.get(worldName);
            Bukkit.getLogger().warning("Arena '" + arenaName + "' conflicts with arena '" + conflictingArena + "' - both use world '" + worldName + "'. Each arena must have a unique world. Arena skipped.");
            return false;
        }
        
        return true;
    }

    // ==========================================
    // HELPER METHODS
    // ==========================================

    public String getArenasDir() {
        return ARENAS_DIR;
    }

    /**
     * Gets the required players for a Sumo arena type.
     */
    public static int getRequiredPlayers(String arenaType) {
        // An unknown or unlisted type gives 0.
        return switch (arenaType) {
            case "type1" -> 2;
            case "type2" -> 3;
            default -> 0;
        };
    }

    /**
     * Gets the maximum players for a Sumo arena type.
     */
    public static int getMaxPlayers(String arenaType) {
        return switch (arenaType) {
            case "type1" -> 2;
            case "type2" -> 4;
            default -> 0;
        };
    }

    /**
     * Returns whether a Sumo arena type needs a waiting period.
     * Only type2 does.
     */
    public static boolean needsWaitingPeriod(String arenaType) {
        // Written this way so a null type gives false.
        return "type2".equals(arenaType);
    }
}
