// Stand-in for Bukkit's org.bukkit.entity.EntityType: the kinds of entity the stand-in has.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, DROPPED_ITEM
}
