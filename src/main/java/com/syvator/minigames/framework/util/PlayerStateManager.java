package com.syvator.minigames.framework.util;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * Resets a player's state when leaving an arena.
 */
public final class PlayerStateManager {
    
    private PlayerStateManager() {
    }
    
    /**
     * Restores full health and food, puts out fire, clears fall distance and removes active potion effects.
     * @param player The player to reset
     */
    public static void resetPlayerState(Player player) {
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setFireTicks(0);
        player.setFallDistance(0f);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }
}
