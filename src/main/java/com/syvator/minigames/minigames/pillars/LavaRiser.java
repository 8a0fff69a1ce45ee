package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.framework.arena.Arena;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;

/**
 * Manages lava rising for a pillars match
 */
public class LavaRiser {
    private final Arena arena;
    private final ArenaBounds bounds;
    private final int startY;
    private int currentY;
    /**
     * Keys are "x,y,z" strings, and cleanup parses them back, so both must keep this format.
     */
    private final Map<String, Material> originalBlocks; // Store original blocks before lava replaces them
    private final Set<String> placedLava; // Track which blocks we've placed lava in

    public LavaRiser(Arena arena, ArenaBounds bounds, int startY) {
        this.arena = arena;
        this.bounds = bounds;
        this.startY = startY;
        this.currentY = startY;
        this.originalBlocks = new HashMap<>();
        this.placedLava = new HashSet<>();
    }

    /**
     * Raise lava one block up across the entire arena area
     * Only fills air blocks, not water or pillar blocks
     * Uses world border to reach the edges of the map
     */
    public void rise() {
        World world = arena.getWorld();
        if (world == null) return;

        // The increment comes before the fill, so the first call fills startY + 1 and the startY
        // layer itself is never filled.
        currentY++;

        // Get world border bounds
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();
        double size = border.getSize();

        // Calculate border edges
        int minX = (int) Math.floor(center.getX() - size / 2);
        int maxX = (int) Math.ceil(center.getX() + size / 2);
        int minZ = (int) Math.floor(center.getZ() - size / 2);
        int maxZ = (int) Math.ceil(center.getZ() + size / 2);

        // Fill entire arena area at current Y level, respecting world border
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Block block = world.getBlockAt(x, currentY, z);

                // Store original block if we haven't already
                String key = x + "," + currentY + "," + z;
                // Only the first type seen at a position is kept.
                if (!originalBlocks.containsKey(key)) {
                    originalBlocks.put(key, block.getType());
                }

                // Only fill in air blocks - skip water, pillars, and everything else
                if (block.getType() == Material.AIR || block.getType().isAir()) {
                    block.setType(Material.LAVA);
                    placedLava.add(key);
                }
            }
        }
    }

    /**
     * Clean up lava - remove all lava we placed and restore original blocks
     */
    public void cleanup() {
        World world = arena.getWorld();
        if (world == null) return;

        for (String key : placedLava) {
            String[] parts = key.split(",");
            int x = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            int z = Integer.parseInt(parts[2]);

            Block block = world.getBlockAt(x, y, z);

            // A position is restored only if it is still lava. Blocks changed since then are left
            // alone.
            if (block.getType() == Material.LAVA) {
                Material original = originalBlocks.get(key);
                if (original != null) {
                    block.setType(original);
                } else {
                    block.setType(Material.AIR);
                }
            }
        }

        // currentY keeps its value after cleanup. A new LavaRiser starts from startY again.
        placedLava.clear();
        originalBlocks.clear();
    }

    /**
     * Get current Y level of lava
     */
    public int getCurrentY() {
        return currentY;
    }
}
