package com.syvator.minigames.minigames.sumo;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Represents an active Sumo match.
 * Extends BaseMatch to use shared infrastructure with other minigames.
 */
public class SumoMatch extends BaseMatch {
    
    // Countdown before the match begins
    private static final int COUNTDOWN_SECONDS = 3;
    
    // Default shrinking configuration (can be overridden by config.yml)
    private static final int DEFAULT_SHRINK_START_DELAY = 30; // seconds after match starts
    private static final int DEFAULT_SHRINK_INTERVAL = 5; // seconds between shrinks
    
    private final MinigamePlugin plugin;
    private final SumoMinigame sumoMinigame;
    
    // Platform shrinking (sumo-specific)
    private PlatformShrinker platformShrinker;
    
    // Countdown task
    private BukkitTask countdownTask;
    private BukkitTask shrinkTask;
    
    // Match state - remaining players still in match (not knocked out)
    private final List<UUID> remainingPlayers = new ArrayList<>();
    
    /**
     * Every player passed in starts as remaining, whether or not they are online at this point.
     */
    public SumoMatch(Arena arena, List<Player> players, MinigamePlugin plugin, SumoMinigame sumoMinigame) {
        super(arena, players, 
              plugin.getExitHandler(),
              plugin.getInventoryManager(),
              plugin.getTeleportManager(),
              plugin.getCountdownManager(),
              plugin.getArenaStateManager(),
              plugin);
        
        this.plugin = plugin;
        this.sumoMinigame = sumoMinigame;
        
        // Initialize remaining players
        for (Player p : players) {
            remainingPlayers.add(p.getUniqueId());
        }
    }
    
    /**
     * Get remaining players (still in match, not knocked out).
     */
    public List<Player> getRemainingPlayers() {
        // Players tracked by UUID who are offline are left out, so they never count as winners or
        // as still standing.
        List<Player> alive = new ArrayList<>();
        for (UUID uuid : remainingPlayers) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                alive.add(player);
            }
        }
        return alive;
    }
    
    public boolean isInRemaining(Player player) {
        return remainingPlayers.contains(player.getUniqueId());
    }
    
    /**
     * Eliminate a player from remaining players.
     * @param player The player to eliminate
     * @return true if the elimination ended the match
     */
    public boolean eliminatePlayer(Player player) {
        // Eliminating an already eliminated player returns false and shows nothing. A leave
        // followed by a fall cannot end the match twice.
        if (!remainingPlayers.contains(player.getUniqueId())) {
            return false;
        }
        
        remainingPlayers.remove(player.getUniqueId());
        showDefeatToPlayer(player);
        
        // Check if match should end
        List<Player> remaining = getRemainingPlayers();
        // Counts only online remaining players. With 3 left, one elimination leaves 2 and play
        // goes on. With 2 left, the last one online wins.
        if (remaining.size() == 1) {
            end(remaining.get(0));
            return true;
        } else if (remaining.isEmpty()) {
            // Everyone fell - draw
            end(null);
            return true;
        }
        
        return false;
    }
    
    /**
     * A player leaving the match (command or disconnect) is eliminated, so no longer counts as remaining.
     */
    @Override
    public void onPlayerLeave(Player player) {
        // During ENDING, the end flow itself removes players. Eliminating them then would call end
        // again.
        if (getState() != MatchState.ENDING) {
            eliminatePlayer(player);
        }
    }
    
    @Override
    protected void onStart() {
        // Teleport players to spawns
        teleportPlayersToSpawns();
        
        // Start countdown
        startCountdown();
    }
    
    /**
     * Start the countdown before match begins.
     */
    private void startCountdown() {
        List<Player> onlinePlayers = getOnlinePlayers();
        
        // The state becomes IN_PROGRESS only when the countdown finishes. The shrink notice and
        // timer both check that state.
        countdownTask = countdownManager.startCountdown(onlinePlayers, COUNTDOWN_SECONDS, () -> {
            // Match begins
            setState(MatchState.IN_PROGRESS);
            startTime = System.currentTimeMillis();
            
            // Start platform shrinking
            startPlatformShrinking();
        });
    }
    
    /**
     * Start platform shrinking task.
     */
    private void startPlatformShrinking() {
        // Get platform info from arena
        @SuppressWarnings("unchecked")
        Map<String, Object> platformData = (Map<String, Object>) arena.getCustomData("platform");
        // Without "platform" data no shrinker is created, so getPlatformShrinker returns null for
        // this match.
        if (platformData == null) {
            plugin.getLogger().warning("No platform data found for arena " + arena.getName() + " - platform shrinking disabled");
            return;
        }
        
        // Load configuration
        FileConfiguration config = plugin.getConfig();
        int shrinkStartDelaySeconds = config.getInt("sumo.shrink_start_delay", DEFAULT_SHRINK_START_DELAY);
        int shrinkIntervalSeconds = config.getInt("sumo.shrink_interval", DEFAULT_SHRINK_INTERVAL);
        
        // At 20 ticks per second, the defaults of 30 s and 5 s become 600 and 100 ticks.
        long shrinkStartDelayTicks = shrinkStartDelaySeconds * 20L;
        long shrinkIntervalTicks = shrinkIntervalSeconds * 20L;
        
        // Create platform shrinker
        platformShrinker = new PlatformShrinker(arena, platformData);
        
        // Log configuration for debugging
        plugin.getLogger().info("Platform shrinking will start in " + shrinkStartDelaySeconds + " seconds for arena " + arena.getName());
        
        // Notify players when shrinking starts
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This notice uses the same delay as the first shrink. It is skipped if the match has
            // already left IN_PROGRESS.
            if (getState() == MatchState.IN_PROGRESS) {
                // Notify players
                List<Player> onlinePlayers = getOnlinePlayers();
                for (Player player : onlinePlayers) {
                    player.sendTitle("§c§lPLATFORM SHRINKING!", "§7The ground is disappearing!", 0, 40, 20);
                    player.playSound(player.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1.0f, 0.8f);
                }
            }
        }, shrinkStartDelayTicks);
        
        // Start periodic shrinking
        shrinkTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer cancels itself once the match is no longer in progress, in addition to the
            // cancel in onEnd.
            if (getState() == MatchState.IN_PROGRESS) {
                plugin.getLogger().info("Shrinking platform (iteration " + platformShrinker.getShrinkIteration() + ")");
                platformShrinker.shrinkPlatform();
            } else {
                // Match no longer in progress, cancel task
                if (shrinkTask != null) {
                    shrinkTask.cancel();
                }
            }
        }, shrinkStartDelayTicks, shrinkIntervalTicks);
    }
    
    @Override
    protected void onEnd(Player winner) {
        // Cancel countdown and shrink tasks if still running
        if (countdownTask != null) {
            // A match can end during the countdown. Cancelling it stops the start callback from
            // setting IN_PROGRESS afterwards.
            countdownTask.cancel();
        }
        if (shrinkTask != null) {
            shrinkTask.cancel();
        }
        
        // Standard end flow: send messages and exit
        sendEndMessagesAndExit(winner);
        
        // Notify SumoMinigame that arena is available, after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Queued players are offered the arena only after it has been released.
            if (sumoMinigame != null) {
                sumoMinigame.onArenaAvailable(arena.getName());
            }
        }, 16L); // 16 ticks: after BaseMatch.end releases the arena (15 ticks)
    }
    
    /**
     * Get the platform shrinker instance.
     */
    public PlatformShrinker getPlatformShrinker() {
        return platformShrinker;
    }
    
}
