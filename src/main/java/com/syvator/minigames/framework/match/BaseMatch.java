package com.syvator.minigames.framework.match;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.util.ArenaStateManager;
import com.syvator.minigames.framework.util.CountdownManager;
import com.syvator.minigames.framework.util.ExitHandler;
import com.syvator.minigames.framework.util.InventoryManager;
import com.syvator.minigames.framework.util.TeleportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Base match class providing common functionality for all minigame matches.
 * Handles player management, match lifecycle, and state transitions.
 */
public abstract class BaseMatch {
    
    protected final String matchId;
    protected final Arena arena;
    protected final List<UUID> players;
    protected MatchState state;
    protected long startTime;
    
    /** Exit handler for consistent player exits */
    protected final ExitHandler exitHandler;
    
    /** Inventory manager for saving/restoring inventories */
    protected final InventoryManager inventoryManager;
    
    /** Teleport manager for consistent teleportation */
    protected final TeleportManager teleportManager;
    
    /** Countdown manager for consistent countdown timers */
    protected final CountdownManager countdownManager;
    
    /** Arena state manager for match state preservation */
    protected final ArenaStateManager arenaStateManager;

    /** Plugin instance for saving/restoring state and stats */
    protected final MinigamePlugin plugin;
    
    /**
     * Creates a new BaseMatch with all required management system integrations.
     *
     * @param arena the arena for this match
     * @param players the participating players
     * @param exitHandler the exit handler for consistent player exits
     * @param inventoryManager the inventory manager for saving/restoring inventories
     * @param teleportManager the teleport manager for handling all teleportation consistently
     * @param countdownManager the countdown manager for handling all countdown timers consistently
     * @param arenaStateManager the arena state manager for preserving block/entity states during matches
     * @param plugin the plugin instance for saving/restoring state and stats
     */
    public BaseMatch(Arena arena, List<Player> players,
                     ExitHandler exitHandler,
                     InventoryManager inventoryManager,
                     TeleportManager teleportManager,
                     CountdownManager countdownManager,
                     ArenaStateManager arenaStateManager,
                     MinigamePlugin plugin) {
        // The random ID is the key MatchManager stores this match under.
        this.matchId = UUID.randomUUID().toString();
        this.arena = arena;
        // The roster holds UUIDs rather than Player objects, so it survives relogs. Online players
        // are looked up again on each call.
        this.players = new ArrayList<>();
        
        // Store players by UUID
        for (Player player : players) {
            this.players.add(player.getUniqueId());
        }
        
        // Every match starts WAITING with startTime 0.
        this.state = MatchState.WAITING;
        this.startTime = 0;
        this.exitHandler = exitHandler;
        this.inventoryManager = inventoryManager;
        this.teleportManager = teleportManager;
        this.countdownManager = countdownManager;
        this.arenaStateManager = arenaStateManager;
        this.plugin = plugin;
    }

    
    /**
     * Gets the unique ID of this match.
     * @return The match ID
     */
    public String getMatchId() {
        return matchId;
    }
    
    /**
     * Gets the arena for this match.
     * @return The arena
     */
    public Arena getArena() {
        return arena;
    }
    
    /**
     * Gets the list of participating player UUIDs.
     * @return The player UUIDs
     */
    public List<UUID> getPlayers() {
        // This returns a copy, so callers cannot change the roster. Nothing in this class removes
        // a UUID from it.
        return new ArrayList<>(players);
    }
    
    /**
     * Gets the list of online participating players.
     * @return The online players
     */
    public List<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (UUID uuid : players) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }
    
    /**
     * Gets the current state of the match.
     * @return The match state
     */
    public MatchState getState() {
        return state;
    }
    
    /**
     * Sets the state of the match.
     * @param state The new state
     */
    protected void setState(MatchState state) {
        this.state = state;
    }
    
    /**
     * Gets the time when this match started.
     * @return The start time, or 0 if not started
     */
    public long getStartTime() {
        return startTime;
    }
    
    /**
     * Starts the match.
     */
    public void start() {
        // STARTING is set before the arena restore and onStart, so leave handling is already
        // active while the subclass sets up.
        setState(MatchState.STARTING);
        
        // Save the arena state if none is saved yet, then restore it
        if (!arenaStateManager.hasSavedState(arena)) {
            arenaStateManager.saveArenaState(arena, plugin, false);
        }
        arenaStateManager.restoreArenaState(arena, plugin);
        
        onStart();
    }
    
    /**
     * Called when the match starts.
     * Subclasses should implement this to handle match start logic.
     */
    protected abstract void onStart();
    
    /**
     * Ends the match with a winner.
     * @param winner The winning player, or null if no winner
     */
    public void end(Player winner) {
        // This guard makes end idempotent. A second call records no win, runs no onEnd and
        // schedules no restore.
        if (getState() == MatchState.ENDING) {
            return;
        }
        
        // ENDING is set before onEnd, so any end or onPlayerLeave call triggered by the exits
        // inside onEnd returns early.
        setState(MatchState.ENDING);
        
        // Record win statistic if winner exists and stats manager is initialized
        if (winner != null && plugin.getStatsManager() != null) {
            // Get the minigame name from the arena's minigame type
            String minigameName = arena.getMinigameType();
            if (minigameName != null) {
                // Record the win in the statistics manager
                plugin.getStatsManager().addWin(winner.getUniqueId(), minigameName);
            }
        }
        
        onEnd(winner);
        
        // Restore arena state and notify the registry after a brief delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            arenaStateManager.restoreArenaState(arena, plugin);
            
            plugin.getMinigameRegistry().onMatchEnd(this);
        }, 15L); // 0.75 seconds delay
    }
    
    /**
     * Called when the match ends.
     * Subclasses should implement this to handle match end logic.
     * @param winner The winning player, or null if no winner
     */
    protected abstract void onEnd(Player winner);
    
    /**
     * Handles a player leaving the match due to death/quit.
     * @param player The player who left
     */
    public void onPlayerLeave(Player player) {
        // Don't process if match is already ending or not in progress
        if (this.state != MatchState.IN_PROGRESS && this.state != MatchState.STARTING) {
            return;
        }
        
        if (player == null) {
            return;
        }
        
        UUID leavingPlayerId = player.getUniqueId();
        
        // Get online players to check remaining
        List<Player> remainingPlayers = new ArrayList<>();
        // This counts every online roster member except the one leaving, including any already
        // eliminated who are still online.
        for (Player onlinePlayer : getOnlinePlayers()) {
            if (!onlinePlayer.getUniqueId().equals(leavingPlayerId)) {
                remainingPlayers.add(onlinePlayer);
            }
        }
        
        // If only one player remains, end match
        if (remainingPlayers.size() == 1) {
            Player winner = remainingPlayers.get(0);
            end(winner);
        } else if (remainingPlayers.isEmpty()) {
            // No players left, end match without winner
            end(null);
        }
        // Otherwise, match continues with remaining players
    }
    
    /**
     * Helper method to teleport players to their arena spawn points.
     * Saves and clears their inventories first.
     * This is a common task for many minigames when a match starts.
     */
    protected void teleportPlayersToSpawns() {
        // Get the online players
        List<Player> onlinePlayers = getOnlinePlayers();
        
        // Save and clear inventories using the injected manager
        for (Player player : onlinePlayers) {
            // Inventories are saved and cleared before the teleport, so the saved copy is what
            // players had outside the arena.
            inventoryManager.saveAndClearInventory(player);
        }
        
        // Teleport to spawn points using the injected manager
        teleportManager.teleportToArenaSpawns(onlinePlayers, arena);
    }
    
    /**
     * Helper method to send players back to the default spawn.
     * Uses the exit handler with a loss exit reason.
     * This is useful for when a match ends and players need to leave the arena.
     */
    protected void teleportPlayersToSpawn() {
        for (Player player : getOnlinePlayers()) {
            if (player.isOnline()) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.LOSS, this);
            }
        }
    }
    
    /**
     * Helper method to get the spawn location.
     * @return The spawn location, or null if not set
     */
    protected Location getSpawnLocation() {
        // This may return null when no spawn is set.
        return teleportManager.getSpawnLocation();
    }
    
    /**
     * Signals a player loss by exiting the player from the match.
     * @param player The player who lost
     */
    protected void signalPlayerLoss(Player player) {
        if (player != null && player.isOnline()) {
            exitHandler.exitPlayer(player, ExitHandler.ExitReason.LOSS, this);
        }
    }
    
    /**
     * Shows defeat screen to a player without ending the match.
     * @param player The player who lost
     */
    public void showDefeatToPlayer(Player player) {
        if (player != null && player.isOnline()) {
            // Title timings are in ticks: no fade-in, 3 seconds shown, 1 second fade-out.
            player.sendTitle("§c§lDEFEAT", "§7Better luck next time!", 0, 60, 20);
        }
    }
    
    /**
     * Helper method to show end screens and exit all online players.
     * The winner gets a victory title and a win exit; everyone else exits with a loss.
     * 
     * @param winner The winning player, or null if match ended without a winner
     */
    protected void sendEndMessagesAndExit(Player winner) {
        List<Player> onlinePlayers = getOnlinePlayers();
        
        if (winner != null) {
            // Handle winner and losers
            for (Player player : onlinePlayers) {
                // Only the winner gets the title and a WIN exit; everyone else gets LOSS.
                if (player.equals(winner)) {
                    player.sendTitle("§a§lVICTORY!", "§7You won the match!", 0, 60, 20);
                    exitHandler.exitPlayer(player, ExitHandler.ExitReason.WIN, this);
                } else {
                    exitHandler.exitPlayer(player, ExitHandler.ExitReason.LOSS, this);
                }
            }
        } else {
            // No winner - just exit everyone
            for (Player player : onlinePlayers) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.LOSS, this);
            }
        }
    }
    
}
