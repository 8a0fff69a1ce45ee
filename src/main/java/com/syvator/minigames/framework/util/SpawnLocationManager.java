package com.syvator.minigames.framework.util;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Manages spawn locations for teleporting players back to lobby/spawn world.
 */
public class SpawnLocationManager {
    
    private final Plugin plugin;
    
    public SpawnLocationManager(Plugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Get the spawn location to teleport players to when they exit the arena
     * @return The spawn location, or null if no worlds are available
     */
    public Location getSpawnLocation() {
        // Lookup order is settings.spawn_world, then settings.lobby_world, then
        // settings.default_spawn_world (default "world"). An empty value counts as unset.
        FileConfiguration config = plugin.getConfig();
        String worldName = config.getString("settings.spawn_world");
        
        if (worldName == null || worldName.isEmpty()) {
            // Try lobby_world as fallback
            worldName = config.getString("settings.lobby_world");
        }
        
        if (worldName == null || worldName.isEmpty()) {
            // Use default spawn from config or main world
            worldName = config.getString("settings.default_spawn_world", "world");
        }
        
        World world = Bukkit.getWorld(worldName);
        // A name matching no loaded world falls back to the first world from Bukkit.getWorlds,
        // with a warning on every call.
        if (world == null) {
            // Fallback to first available world
            List<World> worlds = Bukkit.getWorlds();
            if (!worlds.isEmpty()) {
                world = worlds.get(0);
                plugin.getLogger().warning("Spawn world '" + worldName + "' not found, using '" + world.getName() + "' instead");
            } else {
                plugin.getLogger().severe("No worlds available! Cannot get spawn location.");
                return null;
            }
        }
        
        // Get the world's spawn location
        return world.getSpawnLocation();
    }
    
    /**
     * Get the configured spawn world name
     * @return The spawn world name
     */
    public String getSpawnWorldName() {
        // Same lookup order as getSpawnLocation, but the name is returned even if no such world is
        // loaded.
        FileConfiguration config = plugin.getConfig();
        String worldName = config.getString("settings.spawn_world");
        
        if (worldName == null || worldName.isEmpty()) {
            worldName = config.getString("settings.lobby_world");
        }
        
        if (worldName == null || worldName.isEmpty()) {
            worldName = config.getString("settings.default_spawn_world", "world");
        }
        
        return worldName;
    }
}
