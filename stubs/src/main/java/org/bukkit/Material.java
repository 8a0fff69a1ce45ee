// Stand-in for Bukkit's org.bukkit.Material: the materials the plug-in, its item pool and the console use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, COBBLESTONE, OAK_PLANKS, WHITE_WOOL, WATER, LAVA,
    DIAMOND, IRON_SWORD, BOW, ARROW, SNOWBALL, ENDER_PEARL, GOLDEN_APPLE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
