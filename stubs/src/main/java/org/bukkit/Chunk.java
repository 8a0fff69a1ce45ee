// Stand-in for Bukkit's org.bukkit.Chunk: the stand-in's worlds are always loaded.
package org.bukkit;

public class Chunk {

    public boolean load(boolean generate) {
        // Bukkit loads the chunk and may generate it; this stub only returns true.
        return true;
    }

    public boolean isLoaded() {
        return true;
    }
}
