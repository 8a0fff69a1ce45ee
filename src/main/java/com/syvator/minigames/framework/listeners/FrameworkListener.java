/*
 * Takes a disconnecting player out of the framework's queue and match state. On quit, the player
 * is first passed to the queue manager's leaveQueue. The match manager is then asked for the
 * player's match. If there is one, the exit handler runs with the DISCONNECT reason before the
 * match's own onPlayerLeave callback.
 */
package com.syvator.minigames.framework.listeners;

import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.queue.QueueManager;
import com.syvator.minigames.framework.util.ExitHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Framework-wide event listener: removes disconnecting players from queues and matches.
 */
public class FrameworkListener implements Listener {
    
    private final QueueManager queueManager;
    private final MatchManager matchManager;
    private final ExitHandler exitHandler;
    
    public FrameworkListener(QueueManager queueManager, MatchManager matchManager, ExitHandler exitHandler) {
        this.queueManager = queueManager;
        this.matchManager = matchManager;
        this.exitHandler = exitHandler;
    }
    
    /**
     * Handles a player disconnecting: leaves any queue, and exits any match.
     * @param event The player quit event
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Called on every quit, whether or not the player is queued; handling a player who is in
        // no queue is left to leaveQueue.
        queueManager.leaveQueue(player);
        
        BaseMatch match = matchManager.getMatch(player);
        // A null match means the player was in no match, so nothing more is done.
        if (match != null) {
            exitHandler.exitPlayer(player, ExitHandler.ExitReason.DISCONNECT, match);
            match.onPlayerLeave(player);
        }
    }
}
