package com.syvator.minigames.framework.util;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * Manages arena state saving and restoration using a simple binary format.
 */
public class ArenaStateManager {
    
    /**
     * Resolved under the plugin data folder, with one subfolder per arena (see getSaveFile).
     */
    private static final String SAVE_DIR = "arenas/saved";
    /**
     * Blocks added on each side of the spawn box when no explicit bounds are stored. Spawns
     * spanning x 100..140 give 90..150.
     */
    private static final int DEFAULT_BUFFER = 10;
    
    /**
     * Check if an arena has a saved state
     */
    public boolean hasSavedState(Arena arena) {
        Path saveFile = getSaveFile(arena);
        return saveFile != null && Files.exists(saveFile);
    }
    
    /**
     * Save the current state of an arena
     * @param arena The arena to save
     * @param plugin The plugin instance for logging
     * @param deferred Whether to perform the save later, on the next server tick (default: true)
     */
    public void saveArenaState(Arena arena, MinigamePlugin plugin, boolean deferred) {
        // Bounds are taken now, on the caller's thread. With deferred saving, the file, world and
        // Y range are read only when the task runs.
        int[] bounds = getArenaBounds(arena);
        if (bounds == null) {
            plugin.getLogger().warning("Cannot save arena state: no bounds for " + arena.getName());
            return;
        }
        
        int minX = bounds[0];
        int maxX = bounds[1];
        int minZ = bounds[2];
        int maxZ = bounds[3];
        
        Runnable saveTask = () -> {
            try {
                Path saveFile = getSaveFile(arena);
                if (saveFile == null) {
                    plugin.getLogger().warning("Cannot save arena state: could not get save file for " + arena.getName());
                    return;
                }
                Files.createDirectories(saveFile.getParent());
                
                World world = arena.getWorld();
                if (world == null) {
                    plugin.getLogger().warning("Cannot save arena state: world is null for " + arena.getName());
                    return;
                }
                
                // Use dynamic Y bounds based on DQ Y coordinate if available
                Object dqYObj = arena.getCustomData("dq_y");
                // The cast throws ClassCastException if dq_y holds any type other than Integer.
                int dqY = dqYObj != null ? (Integer) dqYObj : 0;
                
                // Save from the lower of DQ Y - 20 and Y 0 up to 320
                int minY = Math.min(dqY - 20, 0); // Never starts above Y 0
                int maxY = 320; // Always go to build height for structures/towers
                
                // Layout: UTF header, int version, six int bounds (minX, maxX, minZ, maxZ, minY,
                // maxY), then one UTF block string per block in x, then z, then y order.
                // restoreArenaState reads in exactly this order. An existing file is overwritten.
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(saveFile)))) {
                    // Write header
                    out.writeUTF("ARENA_STATE");
                    out.writeInt(1); // Version
                    
                    // Write bounds
                    out.writeInt(minX);
                    out.writeInt(maxX);
                    out.writeInt(minZ);
                    out.writeInt(maxZ);
                    out.writeInt(minY);
                    out.writeInt(maxY);
                    
                    // Save blocks
                    int blockCount = 0;
                    // A 41x41 area from Y 0 to 320 writes 41*41*321 = 539,601 strings in one run
                    // of the task.
                    for (int x = minX; x <= maxX; x++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            for (int y = minY; y <= maxY; y++) {
                                Block block = world.getBlockAt(x, y, z);
                                BlockData blockData = block.getBlockData();
                                out.writeUTF(blockData.getAsString());
                                blockCount++;
                            }
                        }
                    }
                    
                    plugin.getLogger().info("Saved arena state for " + arena.getName() + " (" + blockCount + " blocks)");
                }
            } catch (IOException e) {
                // A failure partway leaves a truncated file behind.
                plugin.getLogger().log(Level.SEVERE, "Failed to save arena state for " + arena.getName(), e);
            }
        };
        
        // With deferred false, the caller itself must already be on the main thread.
        if (deferred) {
            // Run on the next tick: the world's blocks may only be read on the main thread
            Bukkit.getScheduler().runTaskLater(plugin, saveTask, 1L);
        } else {
            // Run synchronously
            saveTask.run();
        }
    }
    
    /**
     * Save the current state of an arena on the next server tick (default behavior)
     */
    public void saveArenaState(Arena arena, MinigamePlugin plugin) {
        saveArenaState(arena, plugin, true);
    }
    
    /**
     * Restore an arena to its saved state
     */
    public void restoreArenaState(Arena arena, MinigamePlugin plugin) {
        Path saveFile = getSaveFile(arena);
        if (saveFile == null || !Files.exists(saveFile)) {
            // Silently return - this is expected if no saved state exists
            // Callers should check hasSavedState() first if they need to know
            return;
        }
        
        // Get bounds for cleanup
        int[] bounds = getArenaBounds(arena);
        if (bounds == null) {
            plugin.getLogger().warning("Cannot restore arena state: no bounds for " + arena.getName());
            return;
        }
        
        World world = arena.getWorld();
        if (world == null) {
            plugin.getLogger().warning("Cannot restore arena state: world is null for " + arena.getName());
            return;
        }
        
        int minX = bounds[0];
        int maxX = bounds[1];
        int minZ = bounds[2];
        int maxZ = bounds[3];
        
        // Clean up entities before restoring blocks
        cleanupEntities(world, minX, maxX, minZ, maxZ, plugin);
        
        // Calculate dynamic Y bounds for fluid clearing
        Object dqYObj = arena.getCustomData("dq_y");
        int dqY = dqYObj != null ? (Integer) dqYObj : 0;
        // Same dq_y rule as saving, but the floor is Y -64 rather than Y 0. A dq_y of 50 saves
        // from Y 0 but clears fluids from Y -64.
        int minY = Math.min(dqY - 20, -64); // Never starts above Y -64
        int maxY = 320;
        
        // Define arena bounds for fluid clearing with buffer (same as entity cleanup)
        // This accounts for lava/water that has flowed outside the original save area
        int fluidBuffer = 25; // Same as entity buffer
        // Fluid and entity clearing use the current arena bounds plus 25 blocks. The restored box
        // instead comes from the file, and the two can differ.
        int clearMinX = minX - fluidBuffer;
        int clearMaxX = maxX + fluidBuffer;
        int clearMinZ = minZ - fluidBuffer;
        int clearMaxZ = maxZ + fluidBuffer;
        
        // First pass: Clear all lava/water in the expanded arena bounds
        // This ensures flowing liquids are removed before we restore blocks
        int fluidsCleared = 0;
        // This pass runs before the file is opened, so fluids are removed even if the file later
        // proves invalid.
        for (int x = clearMinX; x <= clearMaxX; x++) {
            for (int z = clearMinZ; z <= clearMaxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    Block block = world.getBlockAt(x, y, z);
                    Material type = block.getType();
                    if (type == Material.LAVA || type == Material.WATER) {
                        block.setType(Material.AIR);
                        fluidsCleared++;
                    }
                }
            }
        }
        if (fluidsCleared > 0) {
            plugin.getLogger().info("Cleared " + fluidsCleared + " fluid blocks (including flowing) before restoration");
        }
        
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(saveFile)))) {
            // Read header
            String header = in.readUTF();
            // PILLARS_ARENA_STATE is also accepted and read with the same version 1 layout.
            if (!header.equals("ARENA_STATE") && !header.equals("PILLARS_ARENA_STATE")) {
                plugin.getLogger().warning("Invalid arena state file for " + arena.getName() + " (header: " + header + ")");
                return;
            }
            
            int version = in.readInt();
            if (version != 1) {
                plugin.getLogger().warning("Unsupported arena state version " + version + " for " + arena.getName());
                return;
            }
            
            // Read bounds
            int savedMinX = in.readInt();
            // Bounds come from the file, so a restore rewrites exactly the box that was saved.
            int savedMaxX = in.readInt();
            int savedMinZ = in.readInt();
            int savedMaxZ = in.readInt();
            int savedMinY = in.readInt();
            int savedMaxY = in.readInt();
            
            // Restore blocks
            int blockCount = 0;
            for (int x = savedMinX; x <= savedMaxX; x++) {
                for (int z = savedMinZ; z <= savedMaxZ; z++) {
                    for (int y = savedMinY; y <= savedMaxY; y++) {
                        // Each string is read before it is parsed, so an unparseable entry is
                        // skipped while the stream stays aligned for the next block.
                        String blockDataString = in.readUTF();
                        try {
                            BlockData blockData = Bukkit.createBlockData(blockDataString);
                            Block block = world.getBlockAt(x, y, z);
                            block.setBlockData(blockData);
                            blockCount++;
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid block data at " + x + "," + y + "," + z + ": " + blockDataString);
                        }
                    }
                }
            }
            
            plugin.getLogger().info("Restored arena state for " + arena.getName() + " (" + blockCount + " blocks)");
            
            // Final cleanup of fluids: In case any fluids flowed back during restoration
            // (outside the restored area: the fluids restored from the saved state stay)
            int fluidsClearedAfter = 0;
            // Blocks inside the saved box are left alone, so water and lava that were saved stay
            // in place.
            for (int x = clearMinX; x <= clearMaxX; x++) {
                for (int z = clearMinZ; z <= clearMaxZ; z++) {
                    for (int y = minY; y <= maxY; y++) {
                        Block block = world.getBlockAt(x, y, z);
                        Material type = block.getType();
                        boolean restored = x >= savedMinX && x <= savedMaxX && z >= savedMinZ && z <= savedMaxZ
                                && y >= savedMinY && y <= savedMaxY;
                        if (!restored && (type == Material.LAVA || type == Material.WATER)) {
                            block.setType(Material.AIR);
                            fluidsClearedAfter++;
                        }
                    }
                }
            }
            if (fluidsClearedAfter > 0) {
                plugin.getLogger().info("Cleared " + fluidsClearedAfter + " additional fluid blocks after restoration");
            }
            
        } catch (IOException e) {
            // An EOFException from a truncated file lands here after the earlier blocks have
            // already been placed.
            plugin.getLogger().log(Level.SEVERE, "Failed to restore arena state for " + arena.getName(), e);
        }
    }
    
    /**
     * Get arena bounds from custom data
     */
    private int[] getArenaBounds(Arena arena) {
        // Try to get bounds from arena's custom data (stored as a Map)
        Object boundsObj = arena.getCustomData("arena_bounds");
        // Used only if all four keys hold values. A missing key falls through to the spawn-based
        // bounds, and a non-Integer value throws ClassCastException.
        if (boundsObj instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bounds = (Map<String, Object>) boundsObj;
            Integer minX = (Integer) bounds.get("min_x");
            Integer maxX = (Integer) bounds.get("max_x");
            Integer minZ = (Integer) bounds.get("min_z");
            Integer maxZ = (Integer) bounds.get("max_z");
            if (minX != null && maxX != null && minZ != null && maxZ != null) {
                return new int[]{minX, maxX, minZ, maxZ};
            }
        }
        
        // Calculate from spawn locations if no bounds
        List<Location> spawns = arena.getSpawnLocations();
        if (spawns != null && !spawns.isEmpty()) {
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
            
            for (Location spawn : spawns) {
                int x = spawn.getBlockX();
                int z = spawn.getBlockZ();
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
            }
            
            // A single spawn at x 5, z -3 gives x -5..15 and z -13..7.
            return new int[]{minX - DEFAULT_BUFFER, maxX + DEFAULT_BUFFER, minZ - DEFAULT_BUFFER, maxZ + DEFAULT_BUFFER};
        }
        
        // Both save and restore log a warning and stop on null.
        return null;
    }
    
    /**
     * Remove all entities in the arena bounds
     */
    private void cleanupEntities(World world, int minX, int maxX, int minZ, int maxZ, MinigamePlugin plugin) {
        if (world == null) return;
        
        // Define vertical bounds: Y=-64 to Y=320 (build height)
        int minY = -64;
        int maxY = 320;
        
        // Expand horizontal bounds with a larger buffer to catch entities outside the exact bounds
        // This accounts for entities that may have spawned or moved outside the original arena bounds
        int entityBuffer = 25; // Larger buffer specifically for entity cleanup
        // Same 25-block margin as the fluid clearing in restoreArenaState.
        int clearMinX = minX - entityBuffer;
        int clearMaxX = maxX + entityBuffer;
        int clearMinZ = minZ - entityBuffer;
        int clearMaxZ = maxZ + entityBuffer;
        
        int entityCount = 0;
        // Every non-player entity whose block position falls inside the box is removed, whoever
        // spawned it.
        for (Entity entity : world.getEntities()) {
            // Skip players
            if (entity.getType() == EntityType.PLAYER) continue;
            
            Location loc = entity.getLocation();
            int x = loc.getBlockX();
            int y = loc.getBlockY();
            int z = loc.getBlockZ();
            
            // Check if entity is within expanded bounds (horizontal and vertical)
            if (x >= clearMinX && x <= clearMaxX && 
                z >= clearMinZ && z <= clearMaxZ &&
                y >= minY && y <= maxY) {
                entity.remove();
                entityCount++;
            }
        }
        
        if (entityCount > 0) {
            plugin.getLogger().info("Cleaned up " + entityCount + " entities in arena (including " + entityBuffer + " block buffer)");
        }
    }
    
    /**
     * Get the save file path for an arena, organized by arena folder
     */
    private Path getSaveFile(Arena arena) {
        // Get the plugin's data folder directly
        Plugin plugin = Bukkit.getPluginManager().getPlugin("MinigameFramework");
        // Looked up by name, not through the plugin passed to the public methods. Null here makes
        // saving log a warning and makes restoring return silently.
        if (plugin == null) {
            return null;
        }
        
        // Get the plugin's data folder
        File dataFolder = plugin.getDataFolder();
        
        World world = arena.getWorld();
        if (world == null) {
            return null;
        }
        
        // File name: {arena}_{world}.dat
        String worldName = world.getName();
        // Arena and world names go into the path unchanged.
        String fileName = arena.getName() + "_" + worldName + ".dat";
        
        // Create path: arenas/saved/{arena}/{file}.dat
        return new File(dataFolder, SAVE_DIR + "/" + arena.getName() + "/" + fileName).toPath();
    }
}
