package com.belvelix.clear;

import com.belvelix.clear.commands.Commands;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

import stub.server.StubPlayer;
import stub.server.StubServer;
import stub.server.StubWorld;

/**
 * The plug-in in the stand-in server, loaded as the start loads it (enable stops at the licence check), then begun
 * behind the check.
 */
public final class Harness {

    public final StubServer server;
    public final BELVELIXClear plugin;
    public final StubWorld world;
    public final List<String> log = new CopyOnWriteArrayList<>();

    private Harness(Path root, Object... settings) throws IOException {
        server = new StubServer(root.toFile());
        world = (StubWorld) server.getWorlds().get(0);
        // Turns bStats off before the plug-in loads, so enabling it starts no metrics submission.
        Path bStats = Files.createDirectories(root.resolve("plugins/bStats"));
        Files.writeString(bStats.resolve("config.yml"), "enabled: false\nserverUuid: test\n");
        // Loads the compiled classes from target/classes, so the main sources must be built before
        // the tests run.
        plugin = (BELVELIXClear) server.getPluginManager().loadPlugin(new File("target/classes"));
        // The defaults are written first so that the settings below override them; the result is
        // then saved to the file on disk as well.
        plugin.saveDefaultConfig();
        // Settings come in path/value pairs: an odd count throws on the missing value, and a
        // non-String path throws on the cast.
        for (int i = 0; i < settings.length; i += 2) {
            plugin.getConfig().set((String) settings[i], settings[i + 1]);
        }
        plugin.saveConfig();
        Logger logger = plugin.getLogger();
        // Old handlers are dropped so that log lines go only to the list; lines logged during the
        // load above are not captured.
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Keeps the raw message, so any parameters are not filled in and tests must match
                // on the unformatted text.
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Enables after the handler is set, so lines logged during enable can be asserted.
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Loads the plug-in with these config settings (path, value, ...) and enables it up to the licence check. */
    public static Harness load(Path root, Object... settings) throws IOException {
        return new Harness(root, settings);
    }

    /** Loads the plug-in, then runs the part of onEnable that follows the licence check. */
    public static Harness begin(Path root, Object... settings) throws IOException {
        Harness harness = new Harness(root, settings);
        // Passes the current time for both timestamps.
        harness.plugin.enableLicensed(System.currentTimeMillis(), System.currentTimeMillis());
        return harness;
    }

    public StubPlayer player(String name, double x, double z) {
        StubPlayer player = server.addPlayer(name, at(x, z));
        // Made an operator so permission checks pass; tests that check refusals set this back to
        // false.
        player.setOp(true);
        return player;
    }

    public Location at(double x, double z) {
        // Every location sits at height 64; only x and z vary.
        return new Location(world, x, 64, z);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Schedules one tick that lasts this long, as a lagging server's tick does. */
    public void slowTick(long millis) {
        // The sleep runs inside the next tick, so that one tick takes at least this long.
        server.getScheduler().runTask(plugin, () -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
    }

    /** /psgopclear args, through the executor that the plug-in set. */
    public boolean run(CommandSender sender, String... args) {
        return Commands.run(plugin, sender, args);
    }

    public static boolean received(CommandSender sender, String part) {
        // The sender must be one that the test server made, or the cast throws; the match is on a
        // substring.
        return ((stub.server.StubSender) sender).getReceived().stream().anyMatch(line -> line.contains(part));
    }

    public boolean logged(String part) {
        return log.stream().anyMatch(line -> line.contains(part));
    }
}
