// Stand-in for Bukkit's org.bukkit.entity.Entity: something with a location in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
    private Location location;

    protected Entity(Location location) {
        this.location = location;
    }

    public abstract EntityType getType();

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity at once; no PlayerMoveEvent fires. */
    public boolean teleport(Location destination) {
        this.location = destination;
        return true;
    }

    public void remove() {
        getWorld().removeEntity(this);
    }
}
