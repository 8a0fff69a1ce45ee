// Stand-in for Bukkit's org.bukkit.plugin.PluginManager: loads plug-ins by their plugin.yml, enables and disables them,
// and passes events to listeners by priority, then registration order.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private record Registration(Listener listener, Method method, EventHandler handler, Plugin plugin) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads the plug-in in a jar or classes folder: its plugin.yml names it, its main class and its commands. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(file + " has no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        addPlugin(plugin, (String) description.get("name"), loader);
        Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        commands.forEach((name, spec) -> {
            Object aliases = spec instanceof Map<?, ?> map ? map.get("aliases") : null;
            List<String> aliasList = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                : aliases != null ? List.of(aliases.toString()) : List.of();
            server.registerCommand(new PluginCommand(String.valueOf(name).toLowerCase()), aliasList);
        });
        return plugin;
    }

    /** Adds a plug-in that the host provides itself; its data folder is plugins/&lt;name&gt;. */
    public void addPlugin(JavaPlugin plugin, String name, URLClassLoader loader) {
        plugin.init(server, name, new File(server.getFolder(), "plugins/" + name), loader);
        plugins.put(name, plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins.values()) {
            server.getLogger().info("Enabling " + plugin.getName());
            // An exception from onEnable propagates here and stops later plug-ins from being
            // enabled, unlike Bukkit, which logs it and disables that plug-in.
            plugin.onEnable();
        }
    }

    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            server.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    /** Registers the listener's public @EventHandler methods (an overriding method counts once). */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, so non-public @EventHandler methods are ignored,
        // unlike Bukkit, which registers them too; the plug-in also need not be enabled, which
        // Bukkit checks and throws on.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                registrations.add(new Registration(listener, method, handler, plugin));
            }
        }
    }

    /** Calls each handler whose parameter type takes the event, skipping cancelled events where ignoreCancelled. */
    public void callEvent(Event event) {
        List<Registration> handlers = registrations.stream()
            .filter(r -> r.method().getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing(r -> r.handler().priority()))
            .toList();
        for (Registration registration : handlers) {
            if (registration.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                    + registration.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
