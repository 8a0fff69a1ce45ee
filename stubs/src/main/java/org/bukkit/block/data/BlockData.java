// Stand-in for Bukkit's org.bukkit.block.data.BlockData: a block's state is just its material here.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /** "minecraft:stone" and so on; Bukkit.createBlockData reads it back. */
    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase();
    }
}
