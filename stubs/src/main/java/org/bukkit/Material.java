// Stand-in for Bukkit's org.bukkit.Material: the materials the plug-in, its item pool and the console use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, COBBLESTONE, OAK_PLANKS, WHITE_WOOL, WATER, LAVA,
    DIAMOND, IRON_SWORD, BOW, ARROW, SNOWBALL, ENDER_PEARL, GOLDEN_APPLE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** Fluids and the cave and void air exist only as blocks. */
    public boolean isItem() {
        return this != WATER && this != LAVA && this != CAVE_AIR && this != VOID_AIR;
    }

    /** The legacy materials' names begin with LEGACY_; this stand-in lists none. */
    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
