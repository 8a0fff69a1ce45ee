package com.syvator.minigames.framework.listeners;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.match.MatchState;
import com.syvator.minigames.framework.util.ExitHandler;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Base event listener for minigame matches.
 * Handles common match-related events like player death, damage, and void-outs.
 */
public abstract class BaseMatchListener implements Listener {
    
    protected final MatchManager matchManager;
    protected final MinigamePlugin plugin;
    protected final ExitHandler exitHandler;
    
    /**
     * Creates a new BaseMatchListener.
     * @param matchManager The match manager
     * @param plugin The plugin instance
     * @param exitHandler The exit handler
     */
    public BaseMatchListener(MatchManager matchManager, MinigamePlugin plugin, ExitHandler exitHandler) {
        this.matchManager = matchManager;
        this.plugin = plugin;
        this.exitHandler = exitHandler;
    }
    
    /**
     * Checks if this listener handles events for the specified match.
     * Subclasses should override this to check if their minigame matches.
     * @param match The match to check
     * @return true if this listener handles this match type
     */
    protected abstract boolean handlesMatch(BaseMatch match);
    
    /**
     * Eliminates a player from the match.
     * Each match type implements this differently based on its ruleset.
     * @param player The player to eliminate
     * @param match The match
     * @return true if the match has ended, false if it should continue
     */
    protected abstract boolean eliminatePlayer(Player player, BaseMatch match);
    
    /**
     * Handles player death during a match.
     * @param event The player death event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        BaseMatch match = matchManager.getMatch(player);
        
        // Each subclass acts only on its own match type, so listeners for several minigames can
        // all be registered at once.
        if (match == null || !handlesMatch(match)) {
            return;
        }
        
        // Keeping inventory and level and clearing the drops stops a match death from scattering
        // items or losing experience. The fall-distance reset clears fall damage built up before
        // the death.
        event.setKeepInventory(true);
        event.setKeepLevel(true);
        event.getDrops().clear();
        player.setFallDistance(0f);
        
        // Eliminate the player
        boolean matchEnded = eliminatePlayer(player, match);
        
        // If match didn't end, handle minor death
        if (!matchEnded) {
            // The player only gets an exit and a forced respawn while the match goes on.
            exitHandler.exitPlayer(player, ExitHandler.ExitReason.DEATH, match);
            exitHandler.forceRespawn(player);
        }
    }
    
    /**
     * Handles player respawn during a match.
     * @param event The player respawn event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        BaseMatch match = matchManager.getMatch(player);
        
        if (match == null || !handlesMatch(match)) {
            return;
        }
        
        // Set respawn location
        event.setRespawnLocation(exitHandler.getSpawnLocationManager().getSpawnLocation());
        
        // Check if player is still in arena after 1 tick (safety check)
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // This runs one tick later, so the player may have logged off by then, and the arena
            // reference is checked again.
            if (!player.isOnline() || match.getArena() == null) {
                return;
            }
            
            World arenaWorld = match.getArena().getWorld();
            // This compares worlds only, not arena bounds. A respawn point in the arena's own
            // world counts as still being in the arena, and the player is exited again.
            if (arenaWorld != null && player.getWorld().equals(arenaWorld)) {
                // Still in arena, exit the player again
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.DEATH, match);
            }
        }, 1L);
    }
    
    /**
     * Handles player damage during a match.
     * @param event The entity damage event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getEntity();
        BaseMatch match = matchManager.getMatch(player);
        
        if (match == null || !handlesMatch(match)) {
            return;
        }
        
        // Handle fall damage - cancel during teleportation
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            // Prevent fall damage if the player is currently teleporting
            if (exitHandler.isTeleporting(player)) {
                event.setCancelled(true);
                return;
            }
        }
        
        // Calculate final health
        double finalHealth = player.getHealth() - event.getFinalDamage();
        
        // Check if this damage would kill the player
        if (finalHealth <= 0) {
            // Prevent the player from actually dying
            event.setCancelled(true);
            
            // Eliminate the player
            boolean matchEnded = eliminatePlayer(player, match);
            
            // If match didn't end, handle minor death
            if (!matchEnded) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.DEATH, match);
                exitHandler.forceRespawn(player);
            }
            
            return;
        }
        
        // Handle void damage
        if (event.getCause() == EntityDamageEvent.DamageCause.VOID) {
            event.setDamage(0);
            return;
        }
    }
    
    /**
     * Handles player movement during a match.
     * This is used for checking DQ areas.
     * @param event The player move event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        BaseMatch match = matchManager.getMatch(player);
        
        if (match == null || !handlesMatch(match)) {
            return;
        }
        
        // Check if match is in progress
        if (match.getState() != MatchState.IN_PROGRESS) {
            return;
        }
        
        // Get DQ Y-level from arena data
        Object dqYObj = match.getArena().getCustomData("dq_y");
        // An arena without "dq_y" has no elimination height.
        if (dqYObj == null) {
            return;
        }
        
        // The stored value must be an Integer; any other type makes this cast throw.
        int dqY = (Integer) dqYObj;
        
        // Check if player has gone below DQ level
        if (player.getLocation().getY() < dqY) {
            // Reset fall distance
            player.setFallDistance(0f);
            
            // Eliminate the player
            boolean matchEnded = eliminatePlayer(player, match);
            
            // If match didn't end, handle minor elimination
            if (!matchEnded) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.ELIMINATION, match);
            }
        }
    }
}
