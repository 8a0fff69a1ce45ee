package com.syvator.minigames.framework.util;

import com.syvator.minigames.framework.match.BaseMatch;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Handles player exit/displacement from arenas.
 * Restores inventory, resets player state, and teleports to spawn.
 * 
 * After teleporting, the player's fall distance, fire ticks and health
 * are corrected once more 2 ticks later.
 */
public class ExitHandler {
    
    private final Plugin plugin;
    private final SpawnLocationManager spawnLocationManager;
    private final InventoryManager inventoryManager;
    
    // Players currently being teleported to spawn
    private final Set<UUID> teleportingPlayers;
    
    public ExitHandler(Plugin plugin, SpawnLocationManager spawnLocationManager, InventoryManager inventoryManager) {
        this.plugin = plugin;
        this.spawnLocationManager = spawnLocationManager;
        this.inventoryManager = inventoryManager;
        // A UUID is in the set from just before the teleport until the task two ticks later
        // removes it.
        this.teleportingPlayers = new HashSet<>();
    }
    
    public enum ExitReason {
        WIN,
        LOSS,
        DEATH,
        DISCONNECT,
        ELIMINATION
    }
    
    /**
     * Exit a player from the match
     */
    public void exitPlayer(Player player, ExitReason reason, BaseMatch match) {
        if (player == null) return;
        
        // Restore inventory; an offline player's saved one is kept, to be restored once they are exited online
        if (inventoryManager.hasSavedInventory(player)) {
            if (player.isOnline()) {
                inventoryManager.restoreInventory(player);
            }
        }
        
        // Execute winner command before resetting state (only for winners)
        if (reason == ExitReason.WIN && player.isOnline()) {
            // Runs after the inventory restore and before resetPlayerState.
            executeWinnerCommand(player);
        }
        
        // Offline players get no reset or teleport, and any saved inventory stays in
        // InventoryManager.
        if (!player.isOnline()) return;
        
        PlayerStateManager.resetPlayerState(player);
        
        Location spawnLocation = spawnLocationManager.getSpawnLocation();
        if (spawnLocation == null) {
            plugin.getLogger().warning("Could not get spawn location for player " + player.getName());
            // By this point the player has already been reset but is not moved, and is never added
            // to teleportingPlayers.
            return;
        }
        
        // Added before the teleport, so handlers fired by the teleport already see isTeleporting
        // as true.
        teleportingPlayers.add(player.getUniqueId());
        player.setFallDistance(0.0f);
        player.teleport(spawnLocation);
        
        // Correct the player's state again shortly after the teleport
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            teleportingPlayers.remove(player.getUniqueId());
            if (player.isOnline()) {
                player.setFallDistance(0.0f);
                player.setFireTicks(0);
                if (player.getHealth() < player.getMaxHealth()) {
                    player.setHealth(player.getMaxHealth());
                }
            }
        }, 2L);
    }
    
    /**
     * Execute winner command from config
     */
    private void executeWinnerCommand(Player player) {
        FileConfiguration config = plugin.getConfig();
        // The empty default means no command is run.
        String command = config.getString("settings.winner_command", "");
        
        if (command == null || command.trim().isEmpty()) {
            return; // No command configured
        }
        
        // Replace {player} placeholder with player name
        String finalCommand = command.replace("{player}", player.getName());
        
        // Execute command as console
        try {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute winner command for " + player.getName() + ": " + e.getMessage());
            plugin.getLogger().fine("Command was: " + finalCommand);
        }
    }
    
    /**
     * Check if a player is currently being teleported (for other plugins to respect)
     */
    public boolean isTeleporting(Player player) {
        if (player == null) return false;
        return teleportingPlayers.contains(player.getUniqueId());
    }
    
    /**
     * Force player respawn if stuck on death screen
     */
    public void forceRespawn(Player player) {
        if (player == null || !player.isOnline()) return;
        
        try {
            player.spigot().respawn();
        } catch (Exception e) {
            plugin.getLogger().fine("Could not force respawn for " + player.getName() + ": " + e.getMessage());
        }
    }
    
    /**
     * Get the spawn location manager
     */
    public SpawnLocationManager getSpawnLocationManager() {
        return spawnLocationManager;
    }
}
