/*
 * Drives each /psgopclear subcommand through Harness.run, which skips the licence check, and
 * checks what the sender or the log receives: status and stats figures, the ten-second benchmark,
 * the MSPT baseline, reloads, help, permissions, tab completion and task cleanup on disable.
 * Harness.received matches substrings, so each expected line holds only the part of the message
 * that matters, formatting codes included.
 */
package com.belvelix.clear.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;
import stub.server.StubServer;
import stub.server.StubWorld;

class CommandTest {

    @TempDir
    Path root;

    @Test
    void statusShowsCollectedMetricsAndOptimizationSetting() throws IOException {
        Harness h = Harness.begin(root, "optimization.enabled", false);
        StubPlayer player = h.player("Steve", 0, 0);
        // Twenty ticks, one second at 20 TPS, give the monitor samples to report.
        h.ticks(20);
        h.run(player, "status");
        assertTrue(Harness.received(player, "TPS: §f20.00"));
        assertTrue(Harness.received(player, "Status: §f§aHEALTHY"));
        assertTrue(Harness.received(player, "Optimization: §f§cDisabled"));
    }

    @Test
    void entityCountIsRefreshedAfterInvalidate() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        h.world.spawnEntity(h.at(5, 5), EntityType.ZOMBIE);
        h.ticks(20);
        // The entity count is cached, so the zombie spawned earlier is still missing after 20
        // ticks.
        assertEquals(0, h.plugin.getPerformanceMonitor().getLastMetrics().getTotalEntities());
        h.plugin.getPerformanceMonitor().invalidateEntityCount();
        // After invalidation, 101 ticks let the count refresh; 2 is the player plus the zombie,
        // since players count as world entities.
        h.ticks(101);
        h.run(player, "status");
        assertTrue(Harness.received(player, "Entities: §f2"));
    }

    @Test
    void statsListsEachWorldAndThePlayersOnline() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        StubWorld nether = h.server.addWorld("world_nether", World.Environment.NETHER);
        nether.spawnEntity(new org.bukkit.Location(nether, 0, 64, 0), EntityType.ZOMBIE);
        nether.spawnEntity(new org.bukkit.Location(nether, 40, 64, 0), EntityType.ZOMBIE);
        h.run(player, "stats");
        // The overworld holds only the player; the nether zombies at x 0 and x 40 fall in chunks 0
        // and 2, since a chunk spans 16 blocks, giving 2 chunks.
        assertTrue(Harness.received(player, "world: §f1 entities, 1 chunks"));
        assertTrue(Harness.received(player, "world_nether: §f2 entities, 2 chunks"));
        assertTrue(Harness.received(player, "Online Players: §f1"));
    }

    @Test
    void benchmarkReportsAfterTenSecondsAndRefusesASecondRun() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        h.world.spawnEntity(h.at(5, 5), EntityType.ZOMBIE);
        // The second call comes while the first run is pending, so it is refused.
        h.run(player, "benchmark");
        h.run(player, "benchmark");
        assertTrue(Harness.received(player, "Benchmark is already running"));
        // The report is due at 200 ticks, ten seconds at 20 TPS: nothing at 199, then the report
        // at 200 with the one zombie counted.
        h.ticks(199);
        assertFalse(Harness.received(player, "BENCHMARK REPORT"));
        h.ticks(1);
        assertTrue(Harness.received(player, "Hostile Mobs: §f1"));
        assertTrue(Harness.received(player, "Overall Score: §a100§7/100"));
    }

    @Test
    void baselineStartsOnFirstUseAndWarnsWhenMsptRises() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        h.run(player, "baseline");
        assertTrue(Harness.received(player, "Ready: §f§cNo"));
        // 1200 ticks, a minute at 20 TPS, are enough for the baseline to report ready.
        h.ticks(1200);
        h.run(player, "baseline");
        assertTrue(Harness.received(player, "Ready: §f§aYes"));
        assertTrue(Harness.received(player, "Average MSPT: §f0."));
        assertFalse(h.logged("Optimization recommended"));
        // A 200 ms task makes one tick long; the 100 ticks after it give the plugin's check time
        // to see the MSPT rise and log its recommendation.
        h.slowTick(200);
        h.ticks(100);
        assertTrue(h.logged("Optimization recommended"));
    }

    @Test
    void reloadEachKindAndItsRefusals() throws IOException {
        Harness h = Harness.begin(root);
        StubServer.Console console = h.server.getConsoleSender();
        Path config = root.resolve("plugins/BELVELIXClear/config.yml");
        // Editing the saved file shows that reload config rereads the disk and restarts auto-clear
        // with the new interval.
        Files.writeString(config, Files.readString(config).replace("interval: 300", "interval: 120"));
        h.run(console, "reload", "config");
        assertEquals(120, h.plugin.getConfig().getInt("auto-clear.interval"));
        assertTrue(h.logged("Auto-Clear started - interval: 120s"));
        h.run(console, "reload", "messages");
        // No argument reloads everything, while an unknown kind such as everything gets only the
        // usage line; the console's four lines must match exactly and in order.
        h.run(console, "reload");
        h.run(console, "reload", "everything");
        assertEquals(List.of("chat: §a✓ Config reloaded successfully!",
                "chat: §a✓ Messages reloaded successfully! All message types updated.",
                "chat: §a✓ All configurations reloaded successfully!",
                "chat: §cUsage: /psgopclear reload [all|config|messages]"), console.getReceived());

        StubPlayer player = h.player("Alex", 0, 0);
        player.setOp(false);
        h.run(player, "reload", "all");
        assertTrue(Harness.received(player, "You don't have permission to reload the plugin!"));
    }

    @Test
    void helpPermissionAndTabCompletion() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        // An unknown subcommand is answered with the help list.
        h.run(player, "nonsense");
        assertTrue(Harness.received(player, "=== BELVELIX Clear Commands ==="));

        StubPlayer guest = h.player("Guest", 0, 0);
        guest.setOp(false);
        // A non-op without permission is refused through the full dispatch path, with that single
        // line and nothing else.
        h.server.dispatchCommand(guest, "psgopclear status");
        assertEquals(List.of("chat: §c❌ You don't have permission to use this command!"), guest.getReceived());

        org.bukkit.command.PluginCommand command = h.plugin.getCommand("psgopclear");
        assertTrue(command.tabComplete(player, "psgopclear", new String[] {""}).containsAll(List.of("status", "killall", "gc")));
        assertEquals(List.of("all", "hostile", "passive", "items"), command.tabComplete(player, "psgopclear", new String[] {"killall", ""}));
        assertEquals(List.of("all", "config", "messages"), command.tabComplete(player, "psgopclear", new String[] {"reload", ""}));
    }

    @Test
    void disableCancelsEveryTaskOfThePlugin() throws IOException {
        Harness h = Harness.begin(root);
        // Tasks are pending after getAutoScheduler, so the empty list after disablePlugin shows
        // each one was cancelled.
        h.plugin.getAutoScheduler();
        assertFalse(h.server.getScheduler().getPendingTasks().isEmpty());
        h.server.getPluginManager().disablePlugin(h.plugin);
        assertTrue(h.server.getScheduler().getPendingTasks().isEmpty());
        assertTrue(h.logged("BELVELIXClear disabled."));
    }
}
