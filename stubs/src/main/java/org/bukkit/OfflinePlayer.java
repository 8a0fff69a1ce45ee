// Stand-in for Bukkit's org.bukkit.OfflinePlayer: a player known to the server, online or not.
package org.bukkit;

public interface OfflinePlayer {

    /** The name, or null for a player this server has not seen. */
    String getName();
}
