// Stand-in for Bukkit's org.bukkit.World: an empty world in memory (every block AIR until set), its border, difficulty and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder(this);
    private Difficulty difficulty = Difficulty.EASY;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // The spawn is fixed at 0.5, 64, 0.5 in this stub, whereas a Bukkit world returns its own
        // stored spawn, which can be changed.
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    private static long key(int x, int y, int z) {
        return (((long) x & 0x3FFFFFF) << 38) | (((long) z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public Material getBlockType(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setBlockType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), type);
        }
    }

    /** Chunks are always loaded here. */
    public Chunk getChunkAt(int x, int z) {
        return new Chunk();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item dropped = new Item(location);
        entities.add(dropped);
        return dropped;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The world's entities, its online players included. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).forEach(all::add);
        return all;
    }
}
