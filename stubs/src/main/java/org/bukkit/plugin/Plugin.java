// Stand-in for Bukkit's org.bukkit.plugin.Plugin: what the server and other code see of a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    String getName();

    Server getServer();

    Logger getLogger();

    FileConfiguration getConfig();

    File getDataFolder();
}
