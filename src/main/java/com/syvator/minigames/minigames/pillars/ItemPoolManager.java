package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.framework.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Manages the item pool loaded from the configured item pool file
 */
public class ItemPoolManager {
    private final Plugin plugin;
    private final ConfigManager configManager;
    private final String itemPoolFile;
    private List<Material> itemPool;
    /**
     * Shared by every ItemPoolManager instance, so all pools draw from one random sequence.
     */
    private static final Random random = new Random();

    public ItemPoolManager(Plugin plugin, ConfigManager configManager, String itemPoolFile) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.itemPoolFile = itemPoolFile;
        this.itemPool = new ArrayList<>();
        loadItemPool();
    }

    /**
     * Load the item pool from the configured item pool file
     * Supports both whitelist mode (default) and blacklist mode (if BlackListedItems: true)
     */
    public void loadItemPool() {
        FileConfiguration config = configManager.getConfig(itemPoolFile);
        // The same list is cleared and refilled, so a reload replaces the old entries instead of
        // appending to them.
        itemPool.clear();

        // A missing BlackListedItems key means whitelist mode.
        boolean blacklistMode = config.getBoolean("BlackListedItems", false);

        if (blacklistMode) {
            // Blacklist mode: "Items" contains materials to exclude
            Set<Material> blacklistedMaterials = new HashSet<>();
            List<String> blacklistStrings = config.getStringList("Items");

            // Fall back to lowercase "items"
            if (blacklistStrings.isEmpty()) {
                // The lowercase key is read only when "Items" is missing or empty. The two lists
                // are never merged.
                blacklistStrings = config.getStringList("items");
            }

            for (String itemString : blacklistStrings) {
                try {
                    // Names are upper-cased, so "diamond" matches DIAMOND. A bad name is logged
                    // and skipped without stopping the rest of the load.
                    Material material = Material.valueOf(itemString.toUpperCase());
                    blacklistedMaterials.add(material);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material in blacklist: " + itemString);
                }
            }

            // Add all materials that are NOT blacklisted to the pool
            List<Material> allItemMaterials = getAllValidItemMaterials();
            for (Material material : allItemMaterials) {
                if (!blacklistedMaterials.contains(material)) {
                    try {
                        // A trial stack drops materials that throw or whose stack reports a
                        // different type. Those are logged only at fine level.
                        ItemStack test = new ItemStack(material, 1);
                        if (test != null && test.getType() != Material.AIR && test.getType() == material) {
                            itemPool.add(material);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().fine("Skipping material " + material + " - cannot create ItemStack");
                    }
                }
            }

            plugin.getLogger().info("Loaded " + itemPool.size() + " items into the pool (blacklist mode, excluded " +
                    blacklistedMaterials.size() + " items)");
        } else {
            // Whitelist mode (default): "Items" contains materials to include
            List<String> itemStrings = config.getStringList("Items");

            // Fall back to lowercase "items"
            if (itemStrings.isEmpty()) {
                itemStrings = config.getStringList("items");
            }

            for (String itemString : itemStrings) {
                try {
                    Material material = Material.valueOf(itemString.toUpperCase());
                    // Duplicates are kept, so a material listed twice is drawn more often. For
                    // example, DIAMOND listed twice among 4 entries has a 2/4 chance.
                    itemPool.add(material);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material in item pool: " + itemString);
                }
            }

            if (itemPool.isEmpty()) {
                plugin.getLogger().warning("Item pool is empty! No items will be distributed.");
            } else {
                plugin.getLogger().info("Loaded " + itemPool.size() + " items into the pool (whitelist mode)");
            }
        }
    }

    /**
     * Get all item materials in the game (no block-only or legacy materials)
     */
    private List<Material> getAllValidItemMaterials() {
        List<Material> validItems = new ArrayList<>();
        for (Material material : Material.values()) {
            // Keeps only materials that can exist as items, and leaves out the LEGACY_ constants.
            if (material.isItem() && !material.isLegacy()) {
                validItems.add(material);
            }
        }
        return validItems;
    }

    /**
     * Get a random item from the pool
     * Validates that the material can be turned into a non-air ItemStack of the same type
     */
    public ItemStack getRandomItem() {
        // Callers must handle null, which is also what they get after the 100 attempts fail.
        if (itemPool.isEmpty()) {
            return null;
        }

        // Try to find a valid item (up to 100 attempts to avoid infinite loop)
        int maxAttempts = 100;
        // The isEmpty check stops nextInt(0), which throws, after removals in the catch have
        // emptied the pool.
        for (int attempts = 0; attempts < maxAttempts && !itemPool.isEmpty(); attempts++) {
            Material material = itemPool.get(random.nextInt(itemPool.size()));

            // Validate material before creating ItemStack
            try {
                ItemStack item = new ItemStack(material, 1);
                // Verify it's a valid item (not AIR or invalid)
                if (item != null && item.getType() != Material.AIR && item.getType() == material) {
                    return item;
                }
            } catch (IllegalArgumentException e) {
                // Remove invalid material from pool
                itemPool.remove(material);
                plugin.getLogger().fine("Removed invalid material from pool: " + material);
            } catch (Exception e) {
                // Log error but continue trying
                plugin.getLogger().fine("Error creating ItemStack for " + material + ": " + e.getMessage());
            }
        }

        // If we couldn't find a valid item after many attempts, log warning
        plugin.getLogger().warning("Could not get valid random item after " + maxAttempts + " attempts");
        return null;
    }

    /**
     * Get multiple random items
     */
    public List<ItemStack> getRandomItems(int count) {
        List<ItemStack> items = new ArrayList<>();
        // The result can hold fewer than count stacks. A count of zero or less returns an empty
        // list.
        for (int i = 0; i < count; i++) {
            ItemStack item = getRandomItem();
            if (item != null) {
                items.add(item);
            } else if (!itemPool.isEmpty()) {
                // If we got null but pool isn't empty, try once more (might hit a valid item)
                item = getRandomItem();
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Reload the item pool
     */
    public void reload() {
        loadItemPool();
    }

    /**
     * Check if the pool is empty
     */
    public boolean isEmpty() {
        return itemPool.isEmpty();
    }
}
