// Stand-in for Bukkit's org.bukkit.Location: a position and facing in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z, float yaw, float pitch) {

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /** Locations here are immutable, so a copy is the location itself. */
    @Override
    public Location clone() {
        // Bukkit's clone returns a separate, mutable copy instead.
        return this;
    }
}
