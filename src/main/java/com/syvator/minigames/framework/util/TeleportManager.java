package com.syvator.minigames.framework.util;

import com.syvator.minigames.framework.arena.Arena;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Handles teleporting players to arena spawns and back to the spawn location.
 */
public class TeleportManager {
    
    private final SpawnLocationManager spawnLocationManager;
    
    public TeleportManager(SpawnLocationManager spawnLocationManager) {
        this.spawnLocationManager = spawnLocationManager;
    }
    
    /**
     * Teleports each player to the arena spawn of the same index.
     * @param players The players to teleport
     * @param arena The arena whose spawns are used
     */
    public void teleportToArenaSpawns(List<Player> players, Arena arena) {
        List<Location> spawns = arena.getSpawnLocations();
        for (int i = 0; i < players.size() && i < spawns.size(); i++) {
            players.get(i).teleport(spawns.get(i));
        }
    }
    
    /**
     * Get the spawn location players exit to
     * @return The spawn location, or null if no worlds are available
     */
    public Location getSpawnLocation() {
        return spawnLocationManager.getSpawnLocation();
    }
}
