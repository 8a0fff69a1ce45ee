package com.syvator.minigames.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages player inventory save and restore operations.
 * Stores inventories in memory and restores them when players leave arenas.
 */
public class InventoryManager {
    
    // Store saved inventories
    private final Map<UUID, ItemStack[]> savedInventories;
    /**
     * Both maps share a UUID key and are filled and emptied together. hasSavedInventory checks
     * only savedInventories.
     */
    private final Map<UUID, ItemStack[]> savedArmor;
    
    public InventoryManager() {
        this.savedInventories = new HashMap<>();
        this.savedArmor = new HashMap<>();
    }
    
    /**
     * Save a player's inventory and clear it
     * @param player The player to save inventory for
     */
    public void saveAndClearInventory(Player player) {
        // Offline players are not saved, so there is nothing to restore for them later.
        if (player == null || !player.isOnline()) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        
        // Save inventory contents
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] savedContents = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            // Items are cloned so that changes to the live stacks during the match do not alter
            // the saved copy.
            savedContents[i] = contents[i] != null ? contents[i].clone() : null;
        }
        // Saving again before a restore replaces the earlier copy.
        savedInventories.put(playerId, savedContents);
        
        // Save armor contents (boots, leggings, chestplate, helmet)
        ItemStack[] armor = player.getInventory().getArmorContents();
        ItemStack[] savedArmorContents = new ItemStack[armor.length];
        for (int i = 0; i < armor.length; i++) {
            savedArmorContents[i] = armor[i] != null ? armor[i].clone() : null;
        }
        savedArmor.put(playerId, savedArmorContents);
        
        // Clear inventory
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
    }
    
    /**
     * Restore a player's inventory
     * @param player The player to restore inventory for
     */
    public void restoreInventory(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        
        // Restore inventory contents
        ItemStack[] savedContents = savedInventories.remove(playerId);
        if (savedContents != null) {
            player.getInventory().setContents(savedContents);
        }
        
        // Restore armor contents
        ItemStack[] savedArmorContents = savedArmor.remove(playerId);
        if (savedArmorContents != null) {
            player.getInventory().setArmorContents(savedArmorContents);
        }
    }
    
    /**
     * Clear saved inventory for offline player
     * @param player The player
     */
    public void clearSavedInventory(Player player) {
        if (player == null) {
            return;
        }
        // Works for offline players, since only the UUID is needed.
        UUID playerId = player.getUniqueId();
        savedInventories.remove(playerId);
        savedArmor.remove(playerId);
    }
    
    /**
     * Check if a player has saved inventory
     * @param player The player to check
     * @return True if player has saved inventory
     */
    public boolean hasSavedInventory(Player player) {
        if (player == null) {
            return false;
        }
        return savedInventories.containsKey(player.getUniqueId());
    }
    
    /**
     * Clear all saved inventories
     */
    public void clearAll() {
        savedInventories.clear();
        savedArmor.clear();
    }
}
