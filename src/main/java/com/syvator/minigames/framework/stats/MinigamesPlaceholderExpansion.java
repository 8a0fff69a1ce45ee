package com.syvator.minigames.framework.stats;

import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.arena.ArenaManager;
import com.syvator.minigames.framework.minigame.Minigame;
import com.syvator.minigames.framework.registry.MinigameRegistry;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion for Minigames statistics.
 * Provides placeholders for player stats, arena counts, and top players.
 */
public class MinigamesPlaceholderExpansion extends PlaceholderExpansion {
    
    private final StatsManager statsManager;
    private final MinigameRegistry minigameRegistry;
    private final ArenaManager arenaManager;
    
    public MinigamesPlaceholderExpansion(StatsManager statsManager, 
                                        MinigameRegistry minigameRegistry,
                                        ArenaManager arenaManager) {
        this.statsManager = statsManager;
        this.minigameRegistry = minigameRegistry;
        this.arenaManager = arenaManager;
    }
    
    @NotNull
    @Override
    public String getIdentifier() {
        return "minigames";
    }
    
    @NotNull
    @Override
    public String getAuthor() {
        return "Oakridge Studios";
    }
    
    @NotNull
    @Override
    public String getVersion() {
        return "1.0.0";
    }
    
    @Override
    public boolean persist() {
        return true; // Keep expansion loaded
    }
    
    /**
     * params is the text after "minigames_". Leaderboard lookups run before the null-player check
     * so they also work without a player. Minigame names must match case-sensitively, while stat
     * keywords are case-insensitive.
     */
    @Nullable
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Check top players first (they can be requested without a player context)
        // Format: {minigames_<MinigameName>_top_<rank>_<stat>}
        for (Minigame minigame : minigameRegistry.getAllMinigames()) {
            String minigameName = minigame.getName();
            String topPrefix = minigameName + "_top_";
            if (params.startsWith(topPrefix)) {
                String topRest = params.substring(topPrefix.length());
                // For example, "Spleef_top_3_name" leaves "3_name", giving rank 3 and stat "name".
                // Segments after the second are ignored. A non-numeric rank, or one outside 1..20,
                // falls through to the checks below.
                String[] topParts = topRest.split("_");
                if (topParts.length >= 2) {
                    try {
                        int rank = Integer.parseInt(topParts[0]);
                        String topStat = topParts[1];
                        if (rank >= 1 && rank <= 20) {
                            return getTopPlayerStat(minigameName, rank, topStat);
                        }
                    } catch (NumberFormatException e) {
                        // Invalid format, continue to next check
                    }
                }
            }
        }
        
        // If player is null, only return top player placeholders
        if (player == null) {
            // With no player, anything that is not a leaderboard placeholder gives "0".
            return "0";
        }
        
        // Check total_wins (across all minigames)
        if (params.equalsIgnoreCase("total_wins")) {
            return String.valueOf(statsManager.getTotalWins(player.getUniqueId()));
        }
        
        // Check if it matches {minigames_<MinigameName>_<stat>} format
        // where <stat> can be "wins", "kills", or "type<TypeID>_arenas_{available|in_use|total}"
        String[] parts = params.split("_", 3);
        
        if (parts.length >= 2) {
            String minigameName = parts[0];
            String statType = parts[1];
            
            // Handle wins and kills (most common cases)
            if (statType.equalsIgnoreCase("wins")) {
                return String.valueOf(statsManager.getWins(player.getUniqueId(), minigameName));
            } else if (statType.equalsIgnoreCase("kills")) {
                return String.valueOf(statsManager.getKills(player.getUniqueId(), minigameName));
            } else if (parts.length >= 3 && statType.startsWith("type")) {
                // Handle arena placeholders
                // Format: {minigames_<MinigameName>_type<TypeID>_arenas_{available|in_use|total}}
                String arenaTypeAndRest = parts[1] + "_" + parts[2];
                String[] arenaParts = arenaTypeAndRest.split("_arenas_");
                // split drops trailing empty strings, so "type2_arenas_" yields one element and is
                // not treated as an arena placeholder.
                if (arenaParts.length == 2) {
                    String arenaType = arenaParts[0];
                    String arenaStat = arenaParts[1];
                    return getArenaCount(minigameName, arenaType, arenaStat);
                }
            }
        }
        
        // Try alternative parsing for arena placeholders: {minigames_<MinigameName>_type<TypeID>_arenas_{available|in_use|total}}
        // This handles the case where we need to parse more carefully
        for (Minigame minigame : minigameRegistry.getAllMinigames()) {
            String minigameName = minigame.getName();
            if (params.startsWith(minigameName + "_")) {
                String rest = params.substring(minigameName.length() + 1);
                
                // Try to find pattern: type<TypeID>_arenas_{stat}
                if (rest.contains("_arenas_")) {
                    String[] arenaParts = rest.split("_arenas_");
                    if (arenaParts.length == 2) {
                        String arenaType = arenaParts[0];
                        String arenaStat = arenaParts[1];
                        return getArenaCount(minigameName, arenaType, arenaStat);
                    }
                }
                
                // Try wins/kills again with this alternative parsing
                if (rest.equalsIgnoreCase("wins")) {
                    return String.valueOf(statsManager.getWins(player.getUniqueId(), minigameName));
                } else if (rest.equalsIgnoreCase("kills")) {
                    return String.valueOf(statsManager.getKills(player.getUniqueId(), minigameName));
                }
                
                // Check top players with this alternative parsing (fallback)
                if (rest.startsWith("top_")) {
                    String topRest = rest.substring(4); // Remove "top_"
                    String[] topParts = topRest.split("_");
                    if (topParts.length >= 2) {
                        try {
                            int rank = Integer.parseInt(topParts[0]);
                            String topStat = topParts[1];
                            if (rank >= 1 && rank <= 20) {
                                return getTopPlayerStat(minigameName, rank, topStat);
                            }
                        } catch (NumberFormatException e) {
                            // Invalid format
                        }
                    }
                }
            }
        }
        
        // Unmatched placeholders give "0" rather than null.
        return "0";
    }
    
    /**
     * Get arena count for a minigame and type.
     * @param minigameName The minigame name
     * @param arenaType The arena type
     * @param statType "available", "in_use", or "total"
     * @return The count as a string
     */
    private String getArenaCount(String minigameName, String arenaType, String statType) {
        // Unknown minigame, no arenas and an unrecognised stat all give "0". arenaType keeps its
        // "type" prefix, e.g. "type2".
        Minigame minigame = minigameRegistry.getMinigame(minigameName);
        if (minigame == null) {
            return "0";
        }
        
        List<Arena> arenas = arenaManager.getArenasOfType(minigameName, arenaType, minigame);
        if (arenas == null || arenas.isEmpty()) {
            return "0";
        }
        
        if (statType.equalsIgnoreCase("total")) {
            return String.valueOf(arenas.size());
        } else if (statType.equalsIgnoreCase("available")) {
            long available = arenas.stream()
                .filter(arena -> !arena.isInUse())
                .count();
            return String.valueOf(available);
        } else if (statType.equalsIgnoreCase("in_use") || statType.equalsIgnoreCase("inuse")) {
            long inUse = arenas.stream()
                .filter(Arena::isInUse)
                .count();
            return String.valueOf(inUse);
        }
        
        return "0";
    }
    
    /**
     * Get top player stat for a minigame.
     * @param minigameName The minigame name
     * @param rank The rank (1-20)
     * @param statType "name" or "wins"
     * @return The stat value as a string
     */
    private String getTopPlayerStat(String minigameName, int rank, String statType) {
        // Always fetches the full top 20, matching the rank cap. The list is rebuilt and sorted
        // over the whole cache on each request. A rank past the list's end returns "".
        List<StatsManager.TopPlayerEntry> topPlayers = statsManager.getTopPlayersByWins(minigameName, 20);
        
        // Rank is 1-based, so subtract 1 for 0-based index
        int index = rank - 1;
        
        if (index < 0 || index >= topPlayers.size()) {
            return "";
        }
        
        StatsManager.TopPlayerEntry entry = topPlayers.get(index);
        
        if (statType.equalsIgnoreCase("name")) {
            // Get player name from UUID
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.playerId);
            // A UUID the server has never seen can have a null name, which shows as "Unknown".
            if (offlinePlayer != null && offlinePlayer.getName() != null) {
                return offlinePlayer.getName();
            }
            return "Unknown";
        } else if (statType.equalsIgnoreCase("wins")) {
            return String.valueOf(entry.wins);
        }
        
        // An unknown stat gives "" here, unlike getArenaCount, which gives "0".
        return "";
    }
}
