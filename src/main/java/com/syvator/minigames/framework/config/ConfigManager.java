package com.syvator.minigames.framework.config;

import com.syvator.minigames.MinigamePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads and writes the plugin's YAML files under its data folder.
 */
public class ConfigManager {
    private final MinigamePlugin plugin;
    
    public ConfigManager(MinigamePlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Gets the configuration at a path under the data folder, read from disk on every call.
     * A missing file that the plugin jar holds as a resource is saved from it first.
     * 
     * @param path The file path relative to the data folder
     * @return The configuration, empty if the file does not exist
     */
    public FileConfiguration getConfig(String path) {
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try (InputStream resource = plugin.getResource(path)) {
                if (resource != null) {
                    plugin.saveResource(path, false);
                }
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Could not read resource " + path, e);
            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }
    
    /**
     * Saves a configuration to a path under the data folder, creating its folders.
     * 
     * @param config The configuration to save
     * @param path The file path relative to the data folder
     */
    public void saveConfig(FileConfiguration config, String path) {
        try {
            config.save(new File(plugin.getDataFolder(), path));
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + path, e);
        }
    }
}
