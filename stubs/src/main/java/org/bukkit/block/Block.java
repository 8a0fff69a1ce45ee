// Stand-in for Bukkit's org.bukkit.block.Block: one position of a stand-in world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getBlockType(x, y, z);
    }

    /**
     * Sets the material alone, while Bukkit's setType also applies physics updates.
     */
    public void setType(Material type) {
        world.setBlockType(x, y, z, type);
    }

    public BlockData getBlockData() {
        return getType().createBlockData();
    }

    public void setBlockData(BlockData data) {
        setType(data.getMaterial());
    }
}
