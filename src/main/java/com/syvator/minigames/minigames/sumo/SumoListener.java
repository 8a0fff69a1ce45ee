/*
 * Enforces the Sumo rules for players in a Sumo match. On each move, a remaining player who drops
 * below the arena's dq_y height is eliminated, and an already eliminated player still in the arena
 * world is sent through the exit handler. Every block break and place by a player in a Sumo match
 * is cancelled. Matches are looked up through the shared MatchManager, elimination is handed to
 * SumoMatch, and ExitHandler removes the player unless that elimination ended the match. dq_y is
 * read again from the arena's "platform" custom data on every qualifying move.
 */
package com.syvator.minigames.minigames.sumo;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.listeners.BaseMatchListener;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.match.MatchState;
import com.syvator.minigames.framework.util.ExitHandler;

import java.util.Map;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class SumoListener extends BaseMatchListener {

    public SumoListener(MatchManager matchManager, MinigamePlugin plugin, ExitHandler exitHandler) {
        super(matchManager, plugin, exitHandler);
    }

    @Override
    protected boolean handlesMatch(BaseMatch match) {
        return match instanceof SumoMatch;
    }

    /**
     * For any match that is not a SumoMatch this returns false without eliminating anyone, so a
     * caller would still go on to exit the player.
     */
    @Override
    protected boolean eliminatePlayer(Player player, BaseMatch match) {
        if (match instanceof SumoMatch sumoMatch) {
            sumoMatch.eliminatePlayer(player);
            
            // Return true if the match is now ending.
            // This prevents the exitHandler.exitPlayer from being called
            // in onPlayerMove.
            return match.getState() == MatchState.ENDING;
        }
        return false;
    }

    @Override
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        BaseMatch match = matchManager.getMatch(player);
        
        // A player with no match gets null from getMatch, which fails the instanceof test, so the
        // event is ignored.
        if (!(match instanceof SumoMatch) || !handlesMatch(match)) {
            return;
        }
        
        SumoMatch sumoMatch = (SumoMatch) match;
        // Moves while the match is waiting or ending do no checks, so falling below dq_y before
        // the start or after the end eliminates nobody.
        if (match.getState()  != MatchState.IN_PROGRESS) return;
        
        // Check if player is still in remaining group
        if (!sumoMatch.isInRemaining(player)) {
            // Already eliminated - exit them if still in the arena world
            World arenaWorld = sumoMatch.getArena().getWorld();
            // This runs on every move event, so exitPlayer is called again on each move for as
            // long as the eliminated player stays in the arena world.
            if (arenaWorld != null && player.getWorld().equals(arenaWorld)) {
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.ELIMINATION, match);
            }
            return;
        }
        
        // Read DQ Y-level from arena custom data (with graceful fallback)
        Map<String, Object> platformData = (Map<String, Object>) match.getArena().getCustomData("platform");
        if (platformData == null) {
            // Log warning but don't crash - arena is missing platform config
            plugin.getLogger().warning("Sumo arena " + match.getArena().getName() + " is missing platform data - DQ height check disabled");
            return;
        }
        
        // This is the same conversion that PlatformShrinker uses for its platform keys: numbers
        // are truncated with intValue, and strings are parsed. For example, "60" gives 60, while
        // "abc" or an unknown type falls back to 0. Each fallback logs a warning on every move.
        Object dqYObj = platformData.get("dq_y");
        int dqY;
        if (dqYObj == null) {
            dqY = 0; // Default fallback
            plugin.getLogger().warning("Sumo arena " + match.getArena().getName() + " platform data missing dq_y - using default 0");
        } else {
            try {
                if (dqYObj instanceof Number) {
                    dqY = ((Number) dqYObj).intValue();
                } else if (dqYObj instanceof String) {
                    dqY = Integer.parseInt((String) dqYObj);
                } else {
                    plugin.getLogger().warning("Sumo arena " + match.getArena().getName() + " platform dq_y is not a number (type: " + dqYObj.getClass().getSimpleName() + ") - using default 0");
                    dqY = 0;
                }
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Sumo arena " + match.getArena().getName() + " platform dq_y cannot be parsed as integer - using default 0");
                dqY = 0;
            }
        }
        
        // Check if player has fallen below DQ threshold
        if (player.getLocation().getY() < dqY) {
            // Eliminate through match
            boolean matchEnded = eliminatePlayer(player, match);
            // The comparison is strict. With dqY 60, a player at Y 59.9 is eliminated, but one at
            // exactly 60.0 is not.
            if (!matchEnded) {
                // Match didn't end, exit player normally
                exitHandler.exitPlayer(player, ExitHandler.ExitReason.ELIMINATION, match);
            }
        }
    }

    /**
     * This cancels the break for any player in a Sumo match, whatever the match state or block
     * position. Because ignoreCancelled is set, events already cancelled earlier never reach it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        BaseMatch match = matchManager.getMatch(player);
        if (match instanceof SumoMatch) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        BaseMatch match = matchManager.getMatch(player);
        if (match instanceof SumoMatch) {
            event.setCancelled(true);
        }
    }
}
