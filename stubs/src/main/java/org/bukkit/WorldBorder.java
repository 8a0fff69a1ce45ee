// Stand-in for Bukkit's org.bukkit.WorldBorder: a centre and a size, nothing enforced.
package org.bukkit;

public class WorldBorder {
    private Location center;
    private double size = 5.9999968E7;

    WorldBorder(World world) {
        this.center = new Location(world, 0, 0, 0);
    }

    public Location getCenter() {
        return center;
    }

    public void setCenter(Location center) {
        this.center = center;
    }

    public void setCenter(double x, double z) {
        this.center = new Location(center.getWorld(), x, 0, z);
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
