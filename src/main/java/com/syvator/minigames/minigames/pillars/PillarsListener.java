package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.listeners.BaseMatchListener;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.match.MatchState;
import com.syvator.minigames.framework.util.ExitHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitTask;

public class PillarsListener extends BaseMatchListener {
    // Track last attacker for kill credit
    private final Map<UUID, UUID> lastAttacker = new HashMap<>();
    // The task that clears each victim's last attacker, counted from the latest hit
    private final Map<UUID, BukkitTask> lastAttackerClearTasks = new HashMap<>();

    public PillarsListener(MatchManager matchManager, MinigamePlugin plugin, ExitHandler exitHandler) {
        super(matchManager, plugin, exitHandler);
    }
    
    @Override
    protected boolean handlesMatch(BaseMatch match) {
        return match instanceof PillarsMatch;
    }
    
    @Override
    protected boolean eliminatePlayer(Player player, BaseMatch baseMatch) {
        if (!(baseMatch instanceof PillarsMatch)) {
            return false;
        }

        PillarsMatch match = (PillarsMatch) baseMatch;

        // Check if player was already eliminated (prevents multiple calls)
        if (!match.isAlive(player)) {
            // This guard stops repeated calls from eliminating twice or awarding a second kill.
            return false;
        }

        // Award kill to last attacker (if one is tracked and still online)
        UUID victimId = player.getUniqueId();
        // remove consumes the credit, so it is dropped even when no kill is awarded.
        UUID attackerId = lastAttacker.remove(victimId);

        if (attackerId != null && plugin.getStatsManager() != null) {
            Player attacker = plugin.getServer().getPlayer(attackerId);
            // An attacker who has gone offline gets no kill.
            if (attacker != null && attacker.isOnline()) {
                // Award kill to attacker
                String minigameName = baseMatch.getArena().getMinigameType();
                if (minigameName != null) {
                    plugin.getStatsManager().addKill(attackerId, minigameName);
                }
            }
        }

        // Player was alive and now eliminated - eliminate them
        match.eliminatePlayer(player);

        // Return true only if match just ended
        return baseMatch.getState() == MatchState.ENDING;
    }

    /**
     * ignoreCancelled means a blocked hit earns no kill credit.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player victim = (Player) event.getEntity();
        BaseMatch baseMatch = matchManager.getMatch(victim);

        if (!(baseMatch instanceof PillarsMatch) || !handlesMatch(baseMatch)) {
            return;
        }

        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player attacker = (Player) event.getDamager();

        // Verify attacker is in the same match
        if (matchManager.getMatch(attacker) != baseMatch) {
            return;
        }

        // Track attacker for kill credit (even if player later falls into lava and dies)
        lastAttacker.put(victim.getUniqueId(), attacker.getUniqueId());

        // Clear the attacker after 5 seconds (100 ticks), in place of an earlier hit's timer
        BukkitTask clearTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Scheduled tasks run on the main server thread, the same thread as these event
            // handlers, so the plain HashMaps are touched from one thread only.
            lastAttacker.remove(victim.getUniqueId());
        }, 100L);
        // The earlier timer is cancelled so it cannot remove credit from a newer hit. For example,
        // with hits at tick 0 and tick 60, credit lasts until tick 160.
        BukkitTask earlierClear = lastAttackerClearTasks.put(victim.getUniqueId(), clearTask);
        if (earlierClear != null) {
            earlierClear.cancel();
        }
    }

    @Override
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        BaseMatch baseMatch = matchManager.getMatch(player);

        if (!(baseMatch instanceof PillarsMatch) || !handlesMatch(baseMatch)) {
            return;
        }

        PillarsMatch match = (PillarsMatch) baseMatch;

        // If player is eliminated but still in the arena world, send them out
        if (!match.isAlive(player)) {
            // Eliminated players are sent out on any move while still in the arena world. The base
            // elimination check runs only for players who are alive.
            World arenaWorld = match.getArena().getWorld();
            if (arenaWorld != null && player.getWorld().equals(arenaWorld)) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.ELIMINATION, baseMatch);
            }
            // Don't process movement for eliminated players
            return;
        }

        // Call base class for normal elimination detection
        super.onPlayerMove(event);
    }
}
