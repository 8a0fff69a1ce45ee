package com.syvator.minigames.framework.queue;

import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.arena.ArenaManager;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.minigame.Minigame;
import com.syvator.minigames.framework.registry.MinigameRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages player queues for all minigames
 */
public class QueueManager {
    
    private final MinigameRegistry registry;
    private final ArenaManager arenaManager;
    private final MatchManager matchManager;
    private final Plugin plugin;
    
    // Key format: "minigameType:arenaType" -> queued player IDs
    private final Map<String, Queue<UUID>> queues;
    // Player ID -> queue key
    private final Map<UUID, String> playerQueues;
    
    // Waiting period tracking for queues
    // Key format: "minigameType:arenaType" -> BukkitTask
    private final Map<String, BukkitTask> waitingTimers;
    // Key format: "minigameType:arenaType" -> true if in waiting period
    private final Set<String> queuesInWaitingPeriod;
    // Key format: "minigameType:arenaType" -> remaining seconds
    private final Map<String, Integer> waitingRemainingTime;
    
    // Waiting period duration in seconds
    private static final int WAITING_PERIOD_SECONDS = 30;
    
    public QueueManager(MinigameRegistry registry, ArenaManager arenaManager, MatchManager matchManager, Plugin plugin) {
        this.registry = registry;
        this.arenaManager = arenaManager;
        this.matchManager = matchManager;
        this.plugin = plugin;
        this.queues = new HashMap<>();
        // All state lives in plain HashMaps. The countdown uses runTaskTimer, which runs on the
        // main server thread, and shares these maps with callers on that thread.
        this.playerQueues = new HashMap<>();
        this.waitingTimers = new HashMap<>();
        this.queuesInWaitingPeriod = new HashSet<>();
        this.waitingRemainingTime = new HashMap<>();
    }
    
    
    @Deprecated
    public boolean joinQueue(Player player, String minigameType) {
        // Falls back to the first arena type listed by the minigame; a minigame with no arena
        // types cannot be joined this way.
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return false;
        }
        
        // Get first available arena type for this minigame
        List<String> arenaTypes = minigame.getArenaTypes();
        if (arenaTypes.isEmpty()) {
            return false;
        }
        
        // Default to first arena type
        return joinQueue(player, minigameType, arenaTypes.get(0));
    }
    
    /**
     * Join a player to the queue for a specific minigame type and arena type
     * @param player The player to queue
     * @param minigameType The minigame type name
     * @param arenaType The arena type
     * @return true if successfully queued, false otherwise
     */
    public boolean joinQueue(Player player, String minigameType, String arenaType) {
        // The checks run in this order so that an unknown minigame, an arena type it does not
        // list, or an already-queued player is refused before any state changes.
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return false;
        }
        
        // Check if arena type is valid for this minigame
        if (!minigame.getArenaTypes().contains(arenaType)) {
            return false;
        }
        
        UUID playerId = player.getUniqueId();
        
        // Check if player is already in a queue
        if (playerQueues.containsKey(playerId)) {
            return false;
        }
        
        // The key joins the two types with the first ':' as separator, and notifyQueueSize and
        // cancelWaitingPeriod split it at the first ':' again. A minigame type that itself
        // contains ':' would therefore be split in the wrong place.
        String queueKey = minigameType + ":" + arenaType;
        // These two writes keep the invariant that every ID in a queue has a playerQueues entry
        // naming that queue's key. Every path that polls or offers a player updates both maps
        // together.
        queues.computeIfAbsent(queueKey, k -> new LinkedList<>()).offer(playerId);
        playerQueues.put(playerId, queueKey);
        
        // If queue is in waiting period, notify player about remaining time
        if (queuesInWaitingPeriod.contains(queueKey)) {
            Integer remaining = waitingRemainingTime.get(queueKey);
            player.sendMessage("§6You joined the queue! Waiting for match to start...");
            if (remaining != null && remaining > 0) {
                player.sendMessage("§7Match starting in " + remaining + " seconds...");
            } else {
                // If remaining is null or 0, show a generic waiting message
                player.sendMessage("§7Match will start soon - waiting for additional players to join.");
            }
        }
        
        // Notify all players in queue about the new player
        notifyQueueSize(queueKey, playerId);
        
        // Try to start a match if enough players
        checkAndStartMatch(minigameType, arenaType);
        
        return true;
    }
    
    /**
     * Remove a player from the queue
     * @param player The player to remove
     * @return true if successfully removed, false otherwise
     */
    public boolean leaveQueue(Player player) {
        UUID playerId = player.getUniqueId();
        // The mapping is removed first. A player with no mapping, or whose queue no longer exists,
        // gets false, and any running countdown is left for the timer's own checks.
        String queueKey = playerQueues.remove(playerId);
        
        if (queueKey != null) {
            Queue<UUID> queue = queues.get(queueKey);
            if (queue != null) {
                queue.remove(playerId);
                // Notify players in queue about the updated queue size
                notifyQueueSize(queueKey);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Check if a player is in any queue
     * @param player The player to check
     * @return true if player is in queue, false otherwise
     */
    public boolean isInQueue(Player player) {
        return playerQueues.containsKey(player.getUniqueId());
    }
    
    /**
     * Get the queue size for a minigame
     * @param minigameType The minigame type
     * @return Number of players in queue
     * @deprecated Use getQueueSize(String, String) instead
     */
    @Deprecated
    public int getQueueSize(String minigameType) {
        // Sum all queues for this minigame type across all arena types
        int total = 0;
        for (String queueKey : queues.keySet()) {
            // The ":" suffix keeps a type from matching longer names that share its prefix.
            // Example: "1v1" does not count "1v1x:…" queues.
            if (queueKey.startsWith(minigameType + ":")) {
                Queue<UUID> queue = queues.get(queueKey);
                if (queue != null) {
                    total += queue.size();
                }
            }
        }
        return total;
    }
    
    /**
     * Get the queue size for a specific minigame type and arena type
     * @param minigameType The minigame type
     * @param arenaType The arena type
     * @return Number of players in queue
     */
    public int getQueueSize(String minigameType, String arenaType) {
        String queueKey = minigameType + ":" + arenaType;
        Queue<UUID> queue = queues.get(queueKey);
        return queue != null ? queue.size() : 0;
    }
    
    /**
     * Get the queue a player is in (formatted as "minigameType:arenaType")
     * @param player The player to check
     * @return The queue key (e.g., "1v1:1v1"), or null if not in queue
     */
    public String getPlayerQueue(Player player) {
        return playerQueues.get(player.getUniqueId());
    }
    
    /**
     * Notify all players in a queue about the current queue size and requirements
     * @param queueKey The queue key (e.g., "1v1:1v1")
     * @param excludePlayerId Optional player ID to exclude from notification (e.g., the player who just joined)
     */
    private void notifyQueueSize(String queueKey, UUID excludePlayerId) {
        Queue<UUID> queue = queues.get(queueKey);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        
        // Parse queue key to get minigame type and arena type
        int colonIndex = queueKey.indexOf(':');
        // The key must have non-empty text on both sides of the colon. Keys like "a:" or ":b" are
        // silently skipped.
        if (colonIndex <= 0 || colonIndex >= queueKey.length() - 1) {
            return;
        }
        
        String minigameType = queueKey.substring(0, colonIndex);
        String arenaType = queueKey.substring(colonIndex + 1);
        
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return;
        }
        
        int queueSize = queue.size();
        int maxPlayers = minigame.getMaxPlayers(arenaType);
        int requiredPlayers = minigame.getRequiredPlayers(arenaType);
        
        String msg = "§7Players in queue: " + queueSize + "/" + maxPlayers + 
                    " (starts with " + requiredPlayers + " players)";
        
        // Notify all players in the queue (except the excluded one)
        for (UUID playerId : new ArrayList<>(queue)) {
            if (excludePlayerId != null && playerId.equals(excludePlayerId)) {
                continue; // Skip the player who just joined
            }
            Player p = Bukkit.getPlayer(playerId);
            if (p != null && p.isOnline()) {
                p.sendMessage(msg);
            }
        }
    }
    
    /**
     * Notify all players in a queue about the current queue size and requirements
     * @param queueKey The queue key (e.g., "1v1:1v1")
     */
    private void notifyQueueSize(String queueKey) {
        // Calls the version with null exclusion to notify all players
        notifyQueueSize(queueKey, null);
    }
    
    /**
     * Check if there are enough players in the queue and start a match
     * If waiting period is enabled, start the timer instead
     */
    private void checkAndStartMatch(String minigameType, String arenaType) {
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return;
        }
        
        String queueKey = minigameType + ":" + arenaType;
        Queue<UUID> queue = queues.get(queueKey);
        if (queue == null) {
            return;
        }
        
        // Get required players for this arena type
        int requiredPlayers = minigame.getRequiredPlayers(arenaType);
        
        // Arena types requiring zero players are never started from the queue
        if (requiredPlayers == 0) {
            return;
        }
        
        // Check if enough players in queue
        if (queue.size() < requiredPlayers) {
            return;
        }
        
        // Check if there's an available arena of the correct type
        Arena arena = arenaManager.getAvailableArenaOfType(minigameType, arenaType, minigame);
        if (arena == null) {
            // This runs on every join that meets requiredPlayers while no arena is free, so every
            // queued player gets the "full" message again each time.
            notifyAllArenasFull(minigameType, arenaType, queue);
            return;
        }
        
        // Check if minigame needs a waiting period
        if (minigame.needsWaitingPeriod(arenaType)) {
            // If already in waiting period, check if we should start early
            if (queuesInWaitingPeriod.contains(queueKey)) {
                // Check if queue is full (max players reached) - start immediately
                int maxPlayers = minigame.getMaxPlayers(arenaType);
                // While a countdown runs, new joins only start a match early once the queue
                // reaches maxPlayers. Below that, the running timer decides when to start.
                if (queue.size() >= maxPlayers) {
                    // Queue is full, start immediately
                    Arena availableArena = arenaManager.getAvailableArenaOfType(minigameType, arenaType, minigame);
                    if (availableArena != null) {
                        // The timer is cancelled silently first, so it cannot fire a second start
                        // for this queue and players do not see a "cancelled" message for a match
                        // that is starting.
                        cancelWaitingPeriod(queueKey, false);  // Cancel silently before starting immediately
                        startMatchAfterWaiting(minigameType, arenaType, queue, availableArena, minigame);
                    }
                }
                return;
            }
            
            // Not in waiting period yet, start the waiting timer
            startWaitingPeriod(minigameType, arenaType, queue, arena, minigame);
            return;
        }
        
        // No waiting period needed, start immediately
        startMatchImmediately(minigameType, arenaType, queue, arena, minigame);
    }
    
    /**
     * Start a match immediately without waiting period
     */
    private void startMatchImmediately(String minigameType, String arenaType, Queue<UUID> queue, 
                                       Arena arena, Minigame minigame) {
        int requiredPlayers = minigame.getRequiredPlayers(arenaType);
        int maxPlayers = minigame.getMaxPlayers(arenaType);
        // At most maxPlayers are polled; anyone beyond that stays queued for the next arena.
        // Example: with maxPlayers 4 and 6 queued, 4 are taken and 2 remain at the front.
        int playersToTake = Math.min(queue.size(), maxPlayers);
        
        List<Player> players = new ArrayList<>();
        List<UUID> polledPlayerIds = new ArrayList<>();
        for (int i = 0; i < playersToTake; i++) {
            UUID playerId = queue.poll();
            if (playerId != null) {
                polledPlayerIds.add(playerId);
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    players.add(player);
                }
            }
        }
        
        // Only online players count toward requiredPlayers. Offline IDs that were polled are
        // dropped from tracking either way.
        if (players.size() >= requiredPlayers) {
            // Success! Remove all polled players from queue tracking
            for (UUID playerId : polledPlayerIds) {
                playerQueues.remove(playerId);
            }
            
            arenaManager.assignArena(arena);
            BaseMatch match = minigame.createMatch(arena, players);
            matchManager.registerMatch(match);
            match.start();
        } else {
            // Not enough players, put them back in queue
            String queueKey = minigameType + ":" + arenaType;
            // On failure, online players are offered back at the tail, behind anyone who was not
            // polled. Example: with required 2, max 4 and queue [A,B,C,D,E] where only A is online
            // among the first four, the queue becomes [E,A].
            for (UUID playerId : polledPlayerIds) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    queue.offer(playerId);
                    playerQueues.put(playerId, queueKey);
                } else {
                    playerQueues.remove(playerId);
                }
            }
        }
    }
    
    /**
     * Notify all players in a queue that all arenas are currently full
     */
    private void notifyAllArenasFull(String minigameType, String arenaType, Queue<UUID> queue) {
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return;
        }
        
        // If no arenas of this type exist, players are told none are configured instead of being
        // told to wait.
        List<Arena> arenas = arenaManager.getArenasOfType(minigameType, arenaType, minigame);
        int totalArenas = arenas.size();
        
        for (UUID playerId : new ArrayList<>(queue)) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                if (totalArenas == 0) {
                    player.sendMessage("§cNo arenas of this type are configured!");
                } else if (totalArenas == 1) {
                    player.sendMessage("§cThe arena is currently full. An arena will be available shortly.");
                } else {
                    player.sendMessage("§cAll " + totalArenas + " arenas of this type are currently full.");
                    player.sendMessage("§7You will automatically join the first available arena.");
                }
            }
        }
    }
    
    /**
     * Called when an arena becomes available. Checks the queue for the arena's type to see if it can start.
     */
    public void onArenaAvailable(String minigameType, String arenaName) {
        Minigame minigame = registry.getMinigame(minigameType);
        if (minigame == null) {
            return;
        }
        
        Arena arena = arenaManager.getArena(minigameType, arenaName);
        if (arena == null) {
            return;
        }
        
        // An arena that maps to no arena type of its minigame cannot satisfy any queue, so nothing
        // is checked.
        String arenaType = minigame.getArenaType(arena);
        if (arenaType == null) {
            return;
        }
        
        // Check if this arena can satisfy a queue
        checkAndStartMatch(minigameType, arenaType);
    }
    
    /**
     * Start the waiting period timer for a queue
     * During this period, players can still join until max players is reached
     */
    private void startWaitingPeriod(String minigameType, String arenaType, Queue<UUID> queue, 
                                    Arena arena, Minigame minigame) {
        String queueKey = minigameType + ":" + arenaType;
        queuesInWaitingPeriod.add(queueKey);
        
        int queueSize = queue.size();
        int maxPlayers = minigame.getMaxPlayers(arenaType);
        int requiredPlayers = minigame.getRequiredPlayers(arenaType);
        
        // Notify all players in queue about waiting period
        for (UUID playerId : new ArrayList<>(queue)) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.sendMessage("§6Waiting " + WAITING_PERIOD_SECONDS + " seconds for additional players to join...");
                player.sendMessage("§7Players in queue: " + queueSize + "/" + maxPlayers + " (starts with " + requiredPlayers + " players)");
            }
        }
        
        // Initialize remaining time tracking
        waitingRemainingTime.put(queueKey, WAITING_PERIOD_SECONDS);
        
        // Start countdown timer that updates every second
        BukkitTask timer = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            // Timing: the first run is 20 ticks after scheduling, with remaining 30, and sends
            // nothing. Updates go out at 25, 20, 15, 10, 5, 4, 3, 2 and 1. The run where remaining
            // is 0 starts the match, about 31 seconds after the period began.
            private int remaining = WAITING_PERIOD_SECONDS;
            
            @Override
            public void run() {
                // Check if queue still exists and is in waiting period
                if (!queuesInWaitingPeriod.contains(queueKey)) {
                    // Timer was cancelled externally (via cancelWaitingPeriod)
                    // cancelWaitingPeriod already handles cleanup and notifications
                    return;
                }
                
                Queue<UUID> currentQueue = queues.get(queueKey);
                int requiredPlayers = minigame.getRequiredPlayers(arenaType);
                
                // Check if queue is still valid
                if (currentQueue == null || currentQueue.size() < requiredPlayers) {
                    // Queue no longer valid, cancel timer and notify players
                    cancelWaitingPeriod(queueKey);
                    return;
                }
                
                // Check if arena is still available
                Arena currentArena = arenaManager.getAvailableArenaOfType(minigameType, arenaType, minigame);
                if (currentArena == null) {
                    // Arena no longer available, cancel timer and notify players
                    cancelWaitingPeriod(queueKey);
                    return;
                }
                
                // Update remaining time tracking
                waitingRemainingTime.put(queueKey, remaining);
                
                // Send countdown updates to players after the first tick (every second in last 5 seconds, every 5 seconds otherwise)
                if (remaining > 0) {
                    // The "< WAITING_PERIOD_SECONDS" part suppresses an update on the first run,
                    // because startWaitingPeriod has just announced the full 30 seconds.
                    if ((remaining <= 5 || remaining % 5 == 0) && remaining < WAITING_PERIOD_SECONDS) {
                        int currentQueueSize = currentQueue.size();
                        int maxPlayers = minigame.getMaxPlayers(arenaType);
                        
                        for (UUID playerId : new ArrayList<>(currentQueue)) {
                            Player player = Bukkit.getPlayer(playerId);
                            if (player != null && player.isOnline()) {
                                player.sendMessage("§6Match starting in " + remaining + " seconds...");
                                player.sendMessage("§7Players in queue: " + currentQueueSize + "/" + maxPlayers + " (starts with " + requiredPlayers + " players)");
                            }
                        }
                    }
                    remaining--;
                } else {
                    // Waiting period ended! Start the match
                    BukkitTask t = waitingTimers.remove(queueKey);
                    if (t != null && !t.isCancelled()) {
                        t.cancel();
                    }
                    
                    queuesInWaitingPeriod.remove(queueKey);
                    waitingRemainingTime.remove(queueKey);
                    
                    // This uses the arena found on this same run, not the one passed when the
                    // period started.
                    startMatchAfterWaiting(minigameType, arenaType, currentQueue, currentArena, minigame);
                }
            }
        }, 20L, 20L); // Run every 20 ticks (1 second)
        
        // The task first runs after a 20-tick delay, so this entry is normally in place before the
        // task or cancelWaitingPeriod looks it up.
        waitingTimers.put(queueKey, timer);
    }
    
    /**
     * Cancel a waiting period timer
     * @param queueKey The queue key (minigameType:arenaType)
     * @param notifyPlayers Whether to send a message to queued players
     */
    private void cancelWaitingPeriod(String queueKey, boolean notifyPlayers) {
        BukkitTask timer = waitingTimers.remove(queueKey);
        if (timer != null && !timer.isCancelled()) {
            timer.cancel();
        }
        queuesInWaitingPeriod.remove(queueKey);
        waitingRemainingTime.remove(queueKey);
        
        if (!notifyPlayers) {
            return;
        }
        
        // Parse queue key to get minigame type and arena type for proper message
        int colonIndex = queueKey.indexOf(':');
        // If the key cannot be parsed or the minigame is gone, requiredPlayers stays 0 and the
        // generic message below is used.
        int requiredPlayers = 0;
        if (colonIndex > 0 && colonIndex < queueKey.length() - 1) {
            String minigameType = queueKey.substring(0, colonIndex);
            String arenaType = queueKey.substring(colonIndex + 1);
            Minigame minigame = registry.getMinigame(minigameType);
            if (minigame != null) {
                requiredPlayers = minigame.getRequiredPlayers(arenaType);
            }
        }
        
        // Notify players in queue that waiting period was cancelled
        Queue<UUID> queue = queues.get(queueKey);
        if (queue != null) {
            String msg = requiredPlayers > 0 
                    ? "§cWaiting period cancelled – need at least " + requiredPlayers + " players."
                    : "§cWaiting period cancelled - not enough players in queue.";
            
            for (UUID playerId : new ArrayList<>(queue)) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    player.sendMessage(msg);
                }
            }
        }
    }
    
    /**
     * Cancel a waiting period timer and always notify queued players
     * @param queueKey The queue key (minigameType:arenaType)
     */
    private void cancelWaitingPeriod(String queueKey) {
        cancelWaitingPeriod(queueKey, true);
    }
    
    /**
     * Start a match after the waiting period has ended
     */
    private void startMatchAfterWaiting(String minigameType, String arenaType, Queue<UUID> queue, 
                                        Arena arena, Minigame minigame) {
        int maxPlayers = minigame.getMaxPlayers(arenaType);
        int requiredPlayers = minigame.getRequiredPlayers(arenaType);
        
        // Double-check we have enough players
        if (queue.size() < requiredPlayers) {
            // Not enough players, don't start
            return;
        }
        
        // Take players from queue (up to max_players)
        int playersToTake = Math.min(queue.size(), maxPlayers);
        List<Player> players = new ArrayList<>();
        List<UUID> polledPlayerIds = new ArrayList<>();
        for (int i = 0; i < playersToTake; i++) {
            UUID playerId = queue.poll();
            if (playerId != null) {
                polledPlayerIds.add(playerId);
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    players.add(player);
                }
            }
        }
        
        if (players.size() >= requiredPlayers) {
            // Success! Remove all polled players from queue tracking
            for (UUID playerId : polledPlayerIds) {
                playerQueues.remove(playerId);
            }
            
            arenaManager.assignArena(arena);
            BaseMatch match = minigame.createMatch(arena, players);
            matchManager.registerMatch(match);
            match.start();
        } else {
            // Not enough players, put them back in queue
            String queueKey = minigameType + ":" + arenaType;
            for (UUID playerId : polledPlayerIds) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    queue.offer(playerId);
                    playerQueues.put(playerId, queueKey);
                } else {
                    playerQueues.remove(playerId);
                }
            }
        }
    }
    
    /**
     * Clear all queues
     */
    public void clear() {
        // Cancel all waiting period timers
        for (String queueKey : new ArrayList<>(queuesInWaitingPeriod)) {
            // Waiting periods are cancelled with notification before the queues are cleared. In
            // the other order the queue lookups would find nothing and no player would be told.
            cancelWaitingPeriod(queueKey);
        }
        queues.clear();
        playerQueues.clear();
    }
}
