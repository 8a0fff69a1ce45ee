// Stand-in for Bukkit's org.bukkit.Sound: the sounds the plug-in plays (the stand-in plays nothing).
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_WITHER_SPAWN, ENTITY_WITHER_AMBIENT
}
