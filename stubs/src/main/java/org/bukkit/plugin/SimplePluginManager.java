// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public SimplePluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    @Override
    public synchronized Plugin loadPlugin(File file) {
        Plugin plugin = loader.loadPlugin(file);
        plugins.add(plugin);
        return plugin;
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    @Override
    public synchronized void disablePlugin(Plugin plugin) {
        loader.disablePlugin(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Handlers run in registration order, and the EventHandler priority and ignoreCancelled
        // settings are ignored; Bukkit orders handlers by priority and can skip cancelled events.
        // There is also no check that the plug-in is enabled, which Bukkit makes before
        // registering.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> current;
        synchronized (this) {
            current = new ArrayList<>(handlers);
        }
        for (Handler handler : current) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
