package com.syvator.minigames.minigames.sumo;

import com.syvator.minigames.framework.arena.Arena;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Platform shrinking and restoration logic for Sumo arenas.
 * Handles progressive shrinking from outer edges and restoration of removed blocks.
 * 
 * <p><b>Implementation Details:</b>
 * <ul>
 *   <li>Captures original block materials on initialization for restoration</li>
 *   <li>Loads the corner chunks before reading or modifying blocks</li>
 *   <li>Progressive shrinking removes layers from outer edges inward</li>
 * </ul>
 * 
 * <p><b>Shrinking Algorithm:</b>
 * <ol>
 *   <li>Remove outer perimeter blocks (all sides)</li>
 *   <li>Move inward by one block (increase min/decrease max)</li>
 *   <li>Remove next outer layer</li>
 *   <li>Stop once the remaining width or depth is 1 block or less</li>
 * </ol>
 * 
 * <p><b>Threading:</b> Restoration and shrinking only run on the main thread.
 */
public class PlatformShrinker {

    private final Arena arena;
    private final int originalMinX;
    private final int originalMaxX;
    private final int originalMinZ;
    private final int originalMaxZ;
    private final int floorY;
    private int shrinkIteration;
    /**
     * Key is "x,y,z" as decimal ints; restorePlatform splits it on commas, and a minus sign does
     * not interfere, as in "-10,64,-10". Each column gives two entries, one for floorY and one for
     * floorY + 1.
     */
    private final Map<String, Material> originalBlocks; // Key: "x,y,z", Value: original Material
    /**
     * Stays false when the world could not be resolved at construction, and restorePlatform then
     * refuses to run.
     */
    private boolean originalBlocksCaptured;

    /**
     * Creates a new PlatformShrinker for an arena.
     * 
     * <p>Immediately captures the original block state of the entire platform.
     * 
     * <p><b>Platform Data Keys:</b>
     * <ul>
     *   <li>min_x, max_x, min_z, max_z - Platform boundaries</li>
     *   <li>floor_y - Y-level of platform floor</li>
     * </ul>
     * 
     * @param arena The arena containing the platform to shrink
     * @param platformData Pre-loaded platform coordinates
     */
    public PlatformShrinker(Arena arena, Map<String, Object> platformData) {
        this.arena = arena;
        // Missing or unparseable keys become 0. With no data at all, the platform is the single
        // column at x=0, z=0, so the first shrink already stops at width 1.
        this.originalMinX = safeGetInt(platformData, "min_x", 0);
        this.originalMaxX = safeGetInt(platformData, "max_x", 0);
        this.originalMinZ = safeGetInt(platformData, "min_z", 0);
        this.originalMaxZ = safeGetInt(platformData, "max_z", 0);
        this.floorY = safeGetInt(platformData, "floor_y", 0);
        this.shrinkIteration = 0;
        this.originalBlocks = new HashMap<>();
        this.originalBlocksCaptured = false;
        
        Bukkit.getLogger().info("PlatformShrinker initialized: X[" + originalMinX + "-" + originalMaxX + "] Z[" + originalMinZ + "-" + originalMaxZ + "] Y:" + floorY);
        
        // Capture original block states immediately
        captureOriginalBlocks();
    }

    /**
     * Captures all original block states of the platform for restoration.
     * Stores Material types at each position for reconstruction.
     * 
     * <p>This is called automatically during construction.
     */
    private void captureOriginalBlocks() {
        World world = arena.getWorld();
        if (world == null) {
            return;
        }
        
        // Get world fresh from Bukkit to avoid stale references
        World freshWorld = Bukkit.getWorld(world.getName());
        if (freshWorld == null) {
            return;
        }
        world = freshWorld;
        
        // Load chunks containing the platform corners
        world.getChunkAt(originalMinX >> 4, originalMinZ >> 4).load(true);
        world.getChunkAt(originalMaxX >> 4, originalMaxZ >> 4).load(true);
        
        // Capture all block materials for floor and blocks above it (for shrinking)
        for (int x = originalMinX; x <= originalMaxX; x++) {
            for (int z = originalMinZ; z <= originalMaxZ; z++) {
                Block block = world.getBlockAt(x, floorY, z);
                String key = x + "," + floorY + "," + z;
                originalBlocks.put(key, block.getType());
                
                // Also capture block above (Y+1) for shrinking
                Block blockAbove = world.getBlockAt(x, floorY + 1, z);
                String keyAbove = x + "," + (floorY + 1) + "," + z;
                originalBlocks.put(keyAbove, blockAbove.getType());
            }
        }
        
        // Set even when the map stayed empty, which is why restorePlatform also checks isEmpty.
        originalBlocksCaptured = true;
        Bukkit.getLogger().info("Captured " + originalBlocks.size() + " original block states for platform restoration");
    }
    
    /**
     * Restores the platform to its original state by filling in all removed blocks.
     * 
     * <p><b>Restoration Strategy:</b>
     * <ul>
     *   <li>Iterates through captured original blocks</li>
     *   <li>Only places blocks where currently air</li>
     *   <li>Restores original material types</li>
     *   <li>Must be called from main thread</li>
     * </ul>
     */
    public void restorePlatform() {
        if (!originalBlocksCaptured || originalBlocks.isEmpty()) {
            Bukkit.getLogger().warning("Cannot restore platform - original blocks not captured");
            return;
        }
        
        World world = arena.getWorld();
        if (world == null) {
            return;
        }
        
        // Get world fresh from Bukkit to avoid stale references
        World freshWorld = Bukkit.getWorld(world.getName());
        if (freshWorld == null) {
            Bukkit.getLogger().warning("Cannot restore platform - world not loaded");
            return;
        }
        world = freshWorld;
        
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getLogger().warning("Platform restoration must be called from main thread");
            return;
        }
        
        // Load chunks containing the platform corners
        world.getChunkAt(originalMinX >> 4, originalMinZ >> 4).load(true);
        world.getChunkAt(originalMaxX >> 4, originalMaxZ >> 4).load(true);
        
        int blocksRestored = 0;
        
        // Restore all blocks from captured original state
        for (Map.Entry<String, Material> entry : originalBlocks.entrySet()) {
            String[] coords = entry.getKey().split(",");
            int x = Integer.parseInt(coords[0]);
            int y = Integer.parseInt(coords[1]);
            int z = Integer.parseInt(coords[2]);
            Material originalType = entry.getValue();
            
            Block block = world.getBlockAt(x, y, z);
            
            // Only place if block is currently air or void
            Material currentType = block.getType();
            // A position whose original material was air is set to air again and still counted in
            // blocksRestored.
            if (currentType == Material.AIR || currentType == Material.VOID_AIR || currentType == Material.CAVE_AIR) {
                try {
                    block.setType(originalType);
                    blocksRestored++;
                } catch (Exception e) {
                    Bukkit.getLogger().warning("Failed to restore block at " + x + "," + y + "," + z + ": " + e.getMessage());
                }
            }
        }
        
        Bukkit.getLogger().info("Restored " + blocksRestored + " blocks in arena " + arena.getName());
    }

    /**
     * Removes one layer of blocks from the platform's outer edges.
     * 
     * <p><b>Removed Blocks Per Iteration:</b>
     * <ul>
     *   <li>Outer perimeter (4 edges)</li>
     *   <li>Blocks directly above each perimeter block</li>
     * </ul>
     * 
     * <p><b>Safety Checks:</b>
     * <ul>
     *   <li>Stops once the platform width or depth is 1 block or less</li>
     *   <li>Loads the corner chunks of the layer before modification</li>
     *   <li>Only removes non-air blocks (protects already-removed blocks)</li>
     *   <li>Logs a warning and does nothing if called off the main thread</li>
     * </ul>
     */
    public void shrinkPlatform() {
        // Incremented before any check, so the counter counts calls, not layers removed. A call
        // that returns early for the wrong thread or a missing world skips that layer for good.
        shrinkIteration++;
        
        // Calculate new boundaries (move inward by 1 block per iteration)
        int removeMinX = originalMinX + (shrinkIteration - 1);
        int removeMaxX = originalMaxX - (shrinkIteration - 1);
        int removeMinZ = originalMinZ + (shrinkIteration - 1);
        int removeMaxZ = originalMaxZ - (shrinkIteration - 1);
        
        // Safety check - ensure arena doesn't become too small
        int width = removeMaxX - removeMinX + 1;
        int depth = removeMaxZ - removeMinZ + 1;
        if (removeMinX > removeMaxX || removeMinZ > removeMaxZ) {
            return;
        }
        if (width <= 1 || depth <= 1) {
            Bukkit.getLogger().info("Platform shrinking stopped - minimum size reached (" + width + "x" + depth + ")");
            return;
        }
        
        World world = arena.getWorld();
        if (world == null) {
            Bukkit.getLogger().warning("World is null for arena " + arena.getName());
            return;
        }
        
        // Get world fresh from Bukkit to avoid stale references
        World freshWorld = Bukkit.getWorld(world.getName());
        if (freshWorld == null) {
            Bukkit.getLogger().warning("World '" + world.getName() + "' is not loaded!");
            return;
        }
        world = freshWorld;
        
        Bukkit.getLogger().info("Removing layer " + (shrinkIteration-1) + ": X[" + removeMinX + "-" + removeMaxX + "] Z[" + removeMinZ + "-" + removeMaxZ + "] at Y:" + floorY + " in world: " + world.getName());
        
        // This check comes after the bounds and log, but the iteration has already advanced.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getLogger().warning("Platform shrinking called from async thread! This will fail.");
            return;
        }
        
        // Sample a block to verify world is working
        Block testBlock1 = world.getBlockAt(removeMinX, floorY, removeMinZ);
        Block testBlock1Above = world.getBlockAt(removeMinX, floorY + 1, removeMinZ);
        Block testBlock1Below = world.getBlockAt(removeMinX, floorY - 1, removeMinZ);
        Bukkit.getLogger().info("Sample block at Corner1[" + removeMinX + "," + floorY + "," + removeMinZ + "]: Y" + floorY + "=" + testBlock1.getType() + ", Y" + (floorY+1) + "=" + testBlock1Above.getType() + ", Y" + (floorY-1) + "=" + testBlock1Below.getType());
        
        int blocksRemoved = 0;
        int blocksChecked = 0;
        int airBlocks = 0;
        
        // Pre-load the corner chunks of this layer
        Chunk chunk1 = world.getChunkAt(removeMinX >> 4, removeMinZ >> 4);
        Chunk chunk2 = world.getChunkAt(removeMaxX >> 4, removeMaxZ >> 4);
        chunk1.load(true);
        chunk2.load(true);
        Bukkit.getLogger().info("Chunks loaded: " + chunk1.isLoaded() + ", " + chunk2.isLoaded());
        
        // Remove perimeter layer
        // North and South edges (along X-axis)
        for (int x = removeMinX; x <= removeMaxX; x++) {
            Block block = world.getBlockAt(x, floorY, removeMinZ);
            blocksChecked++;
            Material blockType = block.getType();
            
            // Only remove non-air blocks
            if (blockType != Material.AIR && blockType != Material.VOID_AIR && blockType != Material.CAVE_AIR) {
                try {
                    // setBlockData is tried first, and setType is the fallback if it throws.
                    // Either path counts as one removal.
                    block.setBlockData(Material.AIR.createBlockData());
                    blocksRemoved++;
                    Bukkit.getLogger().info("Removed block at " + x + "," + floorY + "," + removeMinZ + " (was " + blockType + ")");
                } catch (Exception e) {
                    try {
                        block.setType(Material.AIR);
                        blocksRemoved++;
                        Bukkit.getLogger().info("Removed block at " + x + "," + floorY + "," + removeMinZ + " (was " + blockType + ")");
                    } catch (Exception e2) {
                        Bukkit.getLogger().warning("Failed to remove block at " + x + "," + floorY + "," + removeMinZ + ": " + e2.getMessage());
                    }
                }
            } else {
                airBlocks++;
            }
            
            // Remove block above
            Block blockAbove = world.getBlockAt(x, floorY + 1, removeMinZ);
            if (blockAbove.getType() != Material.AIR && blockAbove.getType() != Material.VOID_AIR && blockAbove.getType() != Material.CAVE_AIR) {
                blockAbove.setType(Material.AIR);
            }
        }
        
        // Always a different row from removeMinZ, because depth 1 or less returns earlier.
        for (int x = removeMinX; x <= removeMaxX; x++) {
            Block block = world.getBlockAt(x, floorY, removeMaxZ);
            blocksChecked++;
            Material blockType = block.getType();
            
            if (blockType != Material.AIR && blockType != Material.VOID_AIR && blockType != Material.CAVE_AIR) {
                try {
                    block.setBlockData(Material.AIR.createBlockData());
                    blocksRemoved++;
                    Bukkit.getLogger().info("Removed block at " + x + "," + floorY + "," + removeMaxZ + " (was " + blockType + ")");
                } catch (Exception e) {
                    try {
                        block.setType(Material.AIR);
                        blocksRemoved++;
                    } catch (Exception e2) {
                        Bukkit.getLogger().warning("Failed to remove block at " + x + "," + floorY + "," + removeMaxZ);
                    }
                }
            } else {
                airBlocks++;
            }
            
            Block blockAbove = world.getBlockAt(x, floorY + 1, removeMaxZ);
            if (blockAbove.getType() != Material.AIR && blockAbove.getType() != Material.VOID_AIR && blockAbove.getType() != Material.CAVE_AIR) {
                blockAbove.setType(Material.AIR);
            }
        }
        
        // West and East edges (along Z-axis)
        for (int z = removeMinZ + 1; z < removeMaxZ; z++) { // Skip corners (already done above)
            Block block = world.getBlockAt(removeMinX, floorY, z);
            blocksChecked++;
            Material blockType = block.getType();
            
            if (blockType != Material.AIR && blockType != Material.VOID_AIR && blockType != Material.CAVE_AIR) {
                try {
                    block.setBlockData(Material.AIR.createBlockData());
                    blocksRemoved++;
                    Bukkit.getLogger().info("Removed block at " + removeMinX + "," + floorY + "," + z + " (was " + blockType + ")");
                } catch (Exception e) {
                    try {
                        block.setType(Material.AIR);
                        blocksRemoved++;
                    } catch (Exception e2) {
                        Bukkit.getLogger().warning("Failed to remove block at " + removeMinX + "," + floorY + "," + z);
                    }
                }
            } else {
                airBlocks++;
            }
            
            Block blockAbove = world.getBlockAt(removeMinX, floorY + 1, z);
            if (blockAbove.getType() != Material.AIR && blockAbove.getType() != Material.VOID_AIR && blockAbove.getType() != Material.CAVE_AIR) {
                blockAbove.setType(Material.AIR);
            }
        }
        
        for (int z = removeMinZ + 1; z < removeMaxZ; z++) {
            Block block = world.getBlockAt(removeMaxX, floorY, z);
            blocksChecked++;
            Material blockType = block.getType();
            
            if (blockType != Material.AIR && blockType != Material.VOID_AIR && blockType != Material.CAVE_AIR) {
                try {
                    block.setBlockData(Material.AIR.createBlockData());
                    blocksRemoved++;
                    Bukkit.getLogger().info("Removed block at " + removeMaxX + "," + floorY + "," + z + " (was " + blockType + ")");
                } catch (Exception e) {
                    try {
                        block.setType(Material.AIR);
                        blocksRemoved++;
                    } catch (Exception e2) {
                        Bukkit.getLogger().warning("Failed to remove block at " + removeMaxX + "," + floorY + "," + z);
                    }
                }
            } else {
                airBlocks++;
            }
            
            Block blockAbove = world.getBlockAt(removeMaxX, floorY + 1, z);
            if (blockAbove.getType() != Material.AIR && blockAbove.getType() != Material.VOID_AIR && blockAbove.getType() != Material.CAVE_AIR) {
                blockAbove.setType(Material.AIR);
            }
        }
        
        // blocksChecked counts floor positions only, which is 2w + 2d - 4. A 21x21 ring gives 80.
        Bukkit.getLogger().info("Checked " + blocksChecked + " blocks, removed " + blocksRemoved + ", already air: " + airBlocks + " in layer " + (shrinkIteration-1));
    }

    public int getShrinkIteration() {
        return shrinkIteration;
    }
    
    /**
     * Safely extracts an integer value from the platform data map.
     */
    private static int safeGetInt(Map<String, Object> map, String key, int defaultValue) {
        // A Number is truncated by intValue, so 64.9 gives 64. A String must be a plain integer:
        // "64.5" fails to parse and gives the default. Any other type gives the default with a
        // warning.
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            } else if (value instanceof String) {
                return Integer.parseInt((String) value);
            } else {
                Bukkit.getLogger().warning("Platform data key '" + key + "' is not a number (type: " + value.getClass().getSimpleName() + ") - using default " + defaultValue);
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            Bukkit.getLogger().warning("Platform data key '" + key + "' cannot be parsed as integer - using default " + defaultValue);
            return defaultValue;
        }
    }
}
