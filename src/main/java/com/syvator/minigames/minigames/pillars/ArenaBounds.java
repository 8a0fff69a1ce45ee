package com.syvator.minigames.minigames.pillars;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * Horizontal block bounds of a Pillars arena, stored in the arena's custom data as "arena_bounds".
 */
public class ArenaBounds {
    private final int minX;
    private final int maxX;
    private final int minZ;
    private final int maxZ;

    private ArenaBounds(int minX, int maxX, int minZ, int maxZ) {
        this.minX = minX;
        this.maxX = maxX;
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    /**
     * Calculate bounds around the spawn blocks, widened by a padding on every side
     */
    public static ArenaBounds calculateFromSpawns(List<Location> spawns, int padding) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (Location spawn : spawns) {
            minX = Math.min(minX, spawn.getBlockX());
            maxX = Math.max(maxX, spawn.getBlockX());
            minZ = Math.min(minZ, spawn.getBlockZ());
            maxZ = Math.max(maxZ, spawn.getBlockZ());
        }
        return new ArenaBounds(minX - padding, maxX + padding, minZ - padding, maxZ + padding);
    }

    /**
     * Read the bounds from an arena's custom data
     * @return The bounds, or null if the arena has none
     */
    public static ArenaBounds fromCustomData(Map<String, Object> customData) {
        Object bounds = customData.get("arena_bounds");
        if (!(bounds instanceof Map<?, ?> map)) {
            return null;
        }
        return new ArenaBounds((Integer) map.get("min_x"), (Integer) map.get("max_x"),
                (Integer) map.get("min_z"), (Integer) map.get("max_z"));
    }

    /**
     * The bounds as stored in the arena's custom data
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("min_x", minX);
        map.put("max_x", maxX);
        map.put("min_z", minZ);
        map.put("max_z", maxZ);
        return map;
    }

    public double getCenterX() {
        return (minX + maxX + 1) / 2.0;
    }

    public double getCenterZ() {
        return (minZ + maxZ + 1) / 2.0;
    }

    /**
     * The larger of the width and depth, in blocks
     */
    public int getLargerDimension() {
        return Math.max(maxX - minX + 1, maxZ - minZ + 1);
    }
}
