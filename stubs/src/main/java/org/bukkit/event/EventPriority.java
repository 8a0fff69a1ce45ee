// Stand-in for Bukkit's org.bukkit.event.EventPriority: handlers run from the first value to the last.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Two of Bukkit's six priorities.
     */
    NORMAL, HIGH
}
