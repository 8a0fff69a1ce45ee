// Stand-in for Bukkit's org.bukkit.entity.Item: an item stack dropped in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {

    public Item(Location location) {
        super(location);
    }

    @Override
    public EntityType getType() {
        return EntityType.DROPPED_ITEM;
    }
}
