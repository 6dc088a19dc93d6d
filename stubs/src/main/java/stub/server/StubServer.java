// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: worlds, players, the console, the scheduler, plug-ins and their commands. Started, it ticks 20 times
 * a second; a test can also call tick() itself. TPS and MSPT come from the real durations of the last ticks.
 */
public final class StubServer implements Server {

    private static final int TICK_WINDOW = 20;
    private static final long TICK_NANOS = 50_000_000L;

    private final File root;
    private final Logger logger = Logger.getLogger("Server");
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<StubPlayer> players = new CopyOnWriteArrayList<>();
    private final StubScheduler scheduler = new StubScheduler();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final Console console = new Console();
    private final long[] tickNanos = new long[TICK_WINDOW];
    private int ticks;
    private volatile Thread ticker;

    /** The console: every permission, and what it is sent printed. */
    public static final class Console extends StubSender implements ConsoleCommandSender {

        Console() {
            super("CONSOLE");
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }

    public StubServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
        addWorld("world", World.Environment.NORMAL);
    }

    public StubWorld addWorld(String name, World.Environment environment) {
        StubWorld world = new StubWorld(name, environment);
        worlds.add(world);
        return world;
    }

    public StubPlayer addPlayer(String name, Location location) {
        StubPlayer player = new StubPlayer(name, location);
        ((StubWorld) location.getWorld()).addEntity(player);
        players.add(player);
        return player;
    }

    public synchronized void tick() {
        long start = System.nanoTime();
        scheduler.tick();
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                entity.setTicksLived(entity.getTicksLived() + 1);
            }
        }
        tickNanos[ticks++ % TICK_WINDOW] = System.nanoTime() - start;
    }

    public void start() {
        ticker = new Thread(() -> {
            while (ticker == Thread.currentThread()) {
                long start = System.nanoTime();
                tick();
                long left = TICK_NANOS - (System.nanoTime() - start);
                try {
                    Thread.sleep(Math.max(0, left / 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        ticker.start();
    }

    public void shutdown() throws InterruptedException {
        Thread running = ticker;
        ticker = null;
        if (running != null) {
            running.join();
        }
        // Plug-ins are disabled in load order here, whereas Bukkit disables them in reverse order.
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    @Override
    public synchronized double[] getTPS() {
        int count = Math.min(ticks, TICK_WINDOW);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += Math.max(TICK_NANOS, tickNanos[i]);
        }
        double tps = count == 0 ? 20.0 : count * 1e9 / sum;
        // All three values come from the last 20 ticks alone, whereas Paper reports averages over
        // one, five and fifteen minutes.
        return new double[] {tps, tps, tps};
    }

    @Override
    public synchronized double getAverageTickTime() {
        int count = Math.min(ticks, TICK_WINDOW);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += tickNanos[i];
        }
        return count == 0 ? 0 : sum / 1e6 / count;
    }

    @Override
    public synchronized boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split(" +");
        // Only plug-in commands are known here, so a built-in command such as help gets the
        // unknown-command reply, unlike on Paper.
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(name);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted and the holder is dropped, whereas Bukkit rejects a size that is
        // not a multiple of 9 from 9 to 54.
        return new StubInventory(size, title);
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // This is always false here, whereas a real server reports its online-mode setting.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File(root, "plugins");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }
}
