// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public Plugin loadPlugin(File file) {
        try {
            URLClassLoader classLoader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            URL descriptor = classLoader.findResource("plugin.yml");
            if (descriptor == null) {
                throw new IllegalArgumentException("Jar does not contain plugin.yml: " + file);
            }
            PluginDescriptionFile description;
            try (InputStream in = descriptor.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) classLoader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), classLoader);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load plugin " + file, e);
        }
    }

    /**
     * An exception thrown by onEnable reaches the caller here, and no PluginEnableEvent is fired;
     * Bukkit catches and logs the exception.
     */
    public void enablePlugin(Plugin plugin) {
        server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        server.getLogger().info("Disabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(false);
        server.getScheduler().cancelTasks(plugin);
    }
}
