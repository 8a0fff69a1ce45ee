// Stand-in for Bukkit's org.bukkit.Difficulty: the values the plug-in and a new world use.
package org.bukkit;

public enum Difficulty {
    EASY, NORMAL
}
