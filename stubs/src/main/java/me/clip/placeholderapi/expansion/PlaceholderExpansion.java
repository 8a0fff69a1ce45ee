// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params% for the player (null when there is none), or null to leave it as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Adds this expansion to the PlaceholderAPI plug-in; false when it is absent or the identifier is taken. */
    public boolean register() {
        // Unlike PlaceholderAPI, canRegister() is not consulted.
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin plugin
            && plugin.register(this);
    }
}
