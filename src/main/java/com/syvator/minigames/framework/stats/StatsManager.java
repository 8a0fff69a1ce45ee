package com.syvator.minigames.framework.stats;

import com.syvator.minigames.framework.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Manages player statistics (wins, kills) per minigame.
 * Stats are stored persistently in stats.yml using ConfigManager.
 */
public class StatsManager {
    
    private static final String STATS_FILE = "stats.yml";
    
    private final Plugin plugin;
    private final ConfigManager configManager;
    private final Map<UUID, PlayerStats> statsCache;
    /**
     * Written by the main thread and by the async save task, so it is volatile.
     */
    private volatile boolean dirty = false;
    
    public StatsManager(Plugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.statsCache = new ConcurrentHashMap<>();
        // Loads on construction. Load errors are logged and leave the cache as it was.
        loadStats();
    }
    
    /**
     * Add a win for a player in a specific minigame
     */
    public void addWin(UUID playerId, String minigameName) {
        PlayerStats stats = getOrCreateStats(playerId);
        stats.addWin(minigameName);
        markDirty();
    }
    
    /**
     * Add a kill for a player in a specific minigame
     */
    public void addKill(UUID playerId, String minigameName) {
        PlayerStats stats = getOrCreateStats(playerId);
        stats.addKill(minigameName);
        markDirty();
    }
    
    /**
     * Get wins for a player in a specific minigame
     */
    public int getWins(UUID playerId, String minigameName) {
        PlayerStats stats = statsCache.get(playerId);
        if (stats == null) {
            return 0;
        }
        return stats.getWins(minigameName);
    }
    
    /**
     * Get kills for a player in a specific minigame
     */
    public int getKills(UUID playerId, String minigameName) {
        PlayerStats stats = statsCache.get(playerId);
        if (stats == null) {
            return 0;
        }
        return stats.getKills(minigameName);
    }
    
    /**
     * Get total wins for a player across all minigames
     */
    public int getTotalWins(UUID playerId) {
        PlayerStats stats = statsCache.get(playerId);
        if (stats == null) {
            return 0;
        }
        return stats.getTotalWins();
    }
    
    /**
     * Get top players by wins for a specific minigame.
     * Returns a list of entries sorted by wins (descending), limited to the specified count.
     * Uses deterministic ordering: wins desc, then UUID asc for stable results.
     */
    public List<TopPlayerEntry> getTopPlayersByWins(String minigameName, int limit) {
        List<TopPlayerEntry> entries = new ArrayList<>();
        
        for (Map.Entry<UUID, PlayerStats> entry : statsCache.entrySet()) {
            int wins = entry.getValue().getWins(minigameName);
            // Players with 0 wins are left out, so the list can be shorter than the limit.
            if (wins > 0) { // Only include players with wins > 0
                entries.add(new TopPlayerEntry(entry.getKey(), wins));
            }
        }
        
        // Sort by wins (descending), then by UUID (ascending) for deterministic results
        entries.sort((a, b) -> {
            int winsCompare = Integer.compare(b.wins, a.wins); // Descending
            if (winsCompare != 0) {
                return winsCompare;
            }
            return a.playerId.compareTo(b.playerId); // Ascending for tie-breaking
        });
        
        // Return top limit entries
        return entries.stream()
            .limit(limit)
            .collect(Collectors.toList());
    }
    
    /**
     * Entry for top player list
     */
    public static class TopPlayerEntry {
        public final UUID playerId;
        public final int wins;
        
        public TopPlayerEntry(UUID playerId, int wins) {
            this.playerId = playerId;
            this.wins = wins;
        }
    }
    
    /**
     * Get or create stats for a player
     */
    private PlayerStats getOrCreateStats(UUID playerId) {
        // Creates the entry atomically, so concurrent first updates share one PlayerStats.
        return statsCache.computeIfAbsent(playerId, k -> new PlayerStats());
    }
    
    /**
     * Mark stats as dirty (need saving)
     */
    private void markDirty() {
        dirty = true;
    }
    
    /**
     * Load stats from stats.yml file
     */
    public void loadStats() {
        try {
            FileConfiguration config = configManager.getConfig(STATS_FILE);
            
            // A missing "players" section returns before the cache is cleared, so a reload in that
            // case keeps the in-memory stats.
            if (!config.contains("players")) {
                // No stats file or empty, start fresh
                return;
            }
            
            statsCache.clear();
            
            for (String uuidString : config.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(uuidString);
                    PlayerStats stats = new PlayerStats();
                    
                    // Load wins
                    if (config.contains("players." + uuidString + ".wins")) {
                        Map<String, Object> winsMap = config.getConfigurationSection("players." + uuidString + ".wins").getValues(false);
                        for (Map.Entry<String, Object> entry : winsMap.entrySet()) {
                            // Non-numeric values are skipped. intValue truncates, so 3.7 loads as
                            // 3.
                            if (entry.getValue() instanceof Number) {
                                stats.setWins(entry.getKey(), ((Number) entry.getValue()).intValue());
                            }
                        }
                    }
                    
                    // Load kills
                    if (config.contains("players." + uuidString + ".kills")) {
                        Map<String, Object> killsMap = config.getConfigurationSection("players." + uuidString + ".kills").getValues(false);
                        for (Map.Entry<String, Object> entry : killsMap.entrySet()) {
                            if (entry.getValue() instanceof Number) {
                                stats.setKills(entry.getKey(), ((Number) entry.getValue()).intValue());
                            }
                        }
                    }
                    
                    statsCache.put(playerId, stats);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in stats file: " + uuidString);
                }
            }
            
            plugin.getLogger().info("Loaded stats for " + statsCache.size() + " player(s)");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load stats", e);
        }
    }
    
    /**
     * Save stats to stats.yml file (asynchronously)
     */
    public void saveStats() {
        if (!dirty) {
            return; // No changes to save
        }
        
        // Save asynchronously using Bukkit scheduler
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Cleared before the snapshot, so a change made while saving marks the stats dirty again
                dirty = false;
                FileConfiguration config = configManager.getConfig(STATS_FILE);
                
                // Clear existing players section
                config.set("players", null);
                
                // Save all player stats
                for (Map.Entry<UUID, PlayerStats> entry : statsCache.entrySet()) {
                    String uuidString = entry.getKey().toString();
                    PlayerStats stats = entry.getValue();
                    
                    // Save wins
                    Map<String, Integer> wins = stats.getWinsMap();
                    // A player with no wins and no kills gets no entry in the file.
                    if (!wins.isEmpty()) {
                        for (Map.Entry<String, Integer> winEntry : wins.entrySet()) {
                            config.set("players." + uuidString + ".wins." + winEntry.getKey(), winEntry.getValue());
                        }
                    }
                    
                    // Save kills
                    Map<String, Integer> kills = stats.getKillsMap();
                    if (!kills.isEmpty()) {
                        for (Map.Entry<String, Integer> killEntry : kills.entrySet()) {
                            config.set("players." + uuidString + ".kills." + killEntry.getKey(), killEntry.getValue());
                        }
                    }
                }
                
                configManager.saveConfig(config, STATS_FILE);
                plugin.getLogger().fine("Saved stats for " + statsCache.size() + " player(s)");
            } catch (Exception e) {
                // Restores the flag so the next save call retries.
                dirty = true;
                plugin.getLogger().log(Level.SEVERE, "Failed to save stats", e);
            }
        });
    }
    
    /**
     * Save stats synchronously (for shutdown)
     */
    public void saveStatsSync() {
        // Runs on the calling thread. dirty is cleared only after a successful write, so a failed
        // write stays pending.
        if (!dirty) {
            return;
        }
        
        try {
            FileConfiguration config = configManager.getConfig(STATS_FILE);
            
            // Clear existing players section
            config.set("players", null);
            
            // Save all player stats
            for (Map.Entry<UUID, PlayerStats> entry : statsCache.entrySet()) {
                String uuidString = entry.getKey().toString();
                PlayerStats stats = entry.getValue();
                
                // Save wins
                Map<String, Integer> wins = stats.getWinsMap();
                if (!wins.isEmpty()) {
                    for (Map.Entry<String, Integer> winEntry : wins.entrySet()) {
                        config.set("players." + uuidString + ".wins." + winEntry.getKey(), winEntry.getValue());
                    }
                }
                
                // Save kills
                Map<String, Integer> kills = stats.getKillsMap();
                if (!kills.isEmpty()) {
                    for (Map.Entry<String, Integer> killEntry : kills.entrySet()) {
                        config.set("players." + uuidString + ".kills." + killEntry.getKey(), killEntry.getValue());
                    }
                }
            }
            
            configManager.saveConfig(config, STATS_FILE);
            dirty = false;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save stats", e);
        }
    }
    
    /**
     * Container class for player stats
     */
    private static class PlayerStats {
        private final Map<String, Integer> wins;
        private final Map<String, Integer> kills;
        
        public PlayerStats() {
            this.wins = new ConcurrentHashMap<>();
            this.kills = new ConcurrentHashMap<>();
        }
        
        public void addWin(String minigameName) {
            // A missing counter starts at 0, so the first win stores 1.
            wins.put(minigameName, wins.getOrDefault(minigameName, 0) + 1);
        }
        
        public void addKill(String minigameName) {
            kills.put(minigameName, kills.getOrDefault(minigameName, 0) + 1);
        }
        
        public int getWins(String minigameName) {
            return wins.getOrDefault(minigameName, 0);
        }
        
        public int getKills(String minigameName) {
            return kills.getOrDefault(minigameName, 0);
        }
        
        /**
         * Sums over all minigames, e.g. 3 in one and 2 in another gives 5.
         */
        public int getTotalWins() {
            return wins.values().stream().mapToInt(Integer::intValue).sum();
        }
        
        public void setWins(String minigameName, int value) {
            wins.put(minigameName, value);
        }
        
        public void setKills(String minigameName, int value) {
            kills.put(minigameName, value);
        }
        
        /**
         * Returns a copy, so callers iterate a snapshot rather than the live map.
         */
        public Map<String, Integer> getWinsMap() {
            return new HashMap<>(wins);
        }
        
        public Map<String, Integer> getKillsMap() {
            return new HashMap<>(kills);
        }
    }
}
