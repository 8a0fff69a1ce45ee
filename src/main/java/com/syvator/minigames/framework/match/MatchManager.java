package com.syvator.minigames.framework.match;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Manages active matches in the minigames framework.
 * Provides methods to register, unregister, and retrieve matches.
 */
public class MatchManager {
    
    /**
     * Both maps must change together, and register, unregister and clear all update both. These
     * are plain HashMaps, so access belongs on the server thread.
     */
    private final Map<String, BaseMatch> matchesById = new HashMap<>();
    private final Map<UUID, BaseMatch> matchesByPlayer = new HashMap<>();
    
    /**
     * Registers a match with the manager.
     * @param match The match to register
     */
    public void registerMatch(BaseMatch match) {
        matchesById.put(match.getMatchId(), match);
        
        // Register all players in this match
        for (UUID playerId : match.getPlayers()) {
            // A player already mapped is overwritten and ends up pointing at the most recently
            // registered match.
            matchesByPlayer.put(playerId, match);
        }
    }
    
    /**
     * Unregisters a match from the manager.
     * @param match The match to unregister
     */
    public void unregisterMatch(BaseMatch match) {
        matchesById.remove(match.getMatchId());
        
        // Unregister all players in this match
        for (UUID playerId : match.getPlayers()) {
            // This removes the player's entry even if it now points at a newer match.
            matchesByPlayer.remove(playerId);
        }
    }
    
    /**
     * Gets the match a player is in.
     * @param player The player to check
     * @return The match the player is in, or null if not in a match
     */
    public BaseMatch getMatch(Player player) {
        // This returns null when the player is in no match; listeners use that to ignore unrelated
        // events.
        return matchesByPlayer.get(player.getUniqueId());
    }
    
    /**
     * Gets a match by its ID.
     * @param matchId The match ID
     * @return The match, or null if not found
     */
    public BaseMatch getMatch(String matchId) {
        return matchesById.get(matchId);
    }
    
    /**
     * Checks if a player is currently in a match.
     * @param player The player to check
     * @return true if the player is in a match, false otherwise
     */
    public boolean isInMatch(Player player) {
        return matchesByPlayer.containsKey(player.getUniqueId());
    }
    
    /**
     * Gets all active matches.
     * @return A list of all registered matches
     */
    public List<BaseMatch> getAllMatches() {
        // This returns an unmodifiable snapshot, so matches registered or unregistered later do
        // not affect it.
        return List.copyOf(matchesById.values());
    }
    
    /**
     * Clears all matches from the manager.
     */
    public void clear() {
        matchesById.clear();
        matchesByPlayer.clear();
    }
}
