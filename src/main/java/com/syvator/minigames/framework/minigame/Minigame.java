package com.syvator.minigames.framework.minigame;

import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.match.BaseMatch;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;

/**
 * Core interface that all Minigames Framework minigames must implement.
 */
public interface Minigame {
    
    /**
     * Gets the name of the minigame used internally for identification.
     * @return The internal minigame name
     */
    String getName();
    
    /**
     * Gets the display name of the minigame shown to players.
     * @return The display name
     */
    String getDisplayName();
    
    /**
     * Gets the base command without the leading slash.
     * @return The base command
     */
    String getCommandName();
    
    /**
     * Gets the minimum number of players required to start a match.
     * @return The minimum player count
     */
    int getRequiredPlayers();
    
    /**
     * Creates a new match for this minigame.
     * @param arena The arena to use for the match
     * @param players The players in the match
     * @return A new match instance
     */
    BaseMatch createMatch(Arena arena, List<Player> players);
    
    /**
     * Loads all arenas for this minigame from the configuration.
     */
    void loadArenas();
    
    /**
     * Gets the configuration file name for this minigame.
     * @return The configuration file name
     */
    String getConfigFile();
    
    /**
     * Called when the minigame is enabled.
     * Perform any necessary initialization here.
     */
    void onEnable();
    
    /**
     * Called when the minigame is disabled.
     * Perform any necessary cleanup here.
     */
    void onDisable();
    
    // Optional methods that can have default implementations
    
    /**
     * Gets any additional commands this minigame supports.
     * @return A list of additional commands
     */
    default List<Command> getCommands() {
        // The default is an empty, immutable list, meaning no extra commands.
        return List.of();
    }
    
    /**
     * Gets the arena type for a specific arena.
     * @param arena The arena to check
     * @return The arena type identifier
     */
    default String getArenaType(Arena arena) {
        // Null means the arena has no type unless this is overridden.
        return null;
    }
    
    /**
     * Gets all arena types supported by this minigame.
     * @return List of arena type identifiers
     */
    default List<String> getArenaTypes() {
        // The default is an empty, immutable list, meaning no arena types.
        return List.of();
    }
    
    /**
     * Gets the required number of players for starting a match with the specified arena type.
     * @param arenaType The arena type
     * @return The required player count for this arena type
     */
    default int getRequiredPlayers(String arenaType) {
        // This returns 0 for every type, whatever the no-argument getRequiredPlayers() returns.
        return 0;
    }
    
    /**
     * Gets the maximum number of players that can join a match with the specified arena type.
     * @param arenaType The arena type
     * @return The maximum player count for this arena type
     */
    default int getMaxPlayers(String arenaType) {
        // This returns 0 for every type unless overridden.
        return 0;
    }
    
    /**
     * Checks if matches using this arena type should use a waiting period.
     * @param arenaType The arena type
     * @return true if a waiting period should be used, false otherwise
     */
    default boolean needsWaitingPeriod(String arenaType) {
        // By default no arena type uses a waiting period.
        return false;
    }
}
