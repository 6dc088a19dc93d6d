/*
 * Drives the plug-in through Harness on a temporary server folder to test the lag report command
 * and the monitor that clears ground items under critical lag. Each test builds a fresh harness,
 * sometimes with config overrides given as key and value pairs. It then runs commands or advances
 * ticks and checks the messages, the world's entities and the log. The clearing tests need normal
 * ticks first, so the performance monitor settles on HEALTHY, and only then a slow tick followed
 * by its next collect.
 */
package com.belvelix.clear.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;

class LagTest {

    @TempDir
    Path root;

    @Test
    void reportNamesTheChunkWithTheMostEntities() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        for (int i = 0; i < 30; i++) {
            // i % 5 spreads the 30 zombies over x 100 to 104 at z 100; each coordinate divided by
            // 16 floors to 6, so all of them land in chunk (6, 6).
            h.world.spawnEntity(h.at(100 + i % 5, 100), EntityType.ZOMBIE);
        }
        // The cow's x of -40 gives -40 / 16 = -2.5, which floors to chunk -3, so it starts a
        // second chunk; the player at the origin adds the third chunk and the 32nd entity expected
        // below.
        h.world.spawnEntity(h.at(-40, 0), EntityType.COW);
        h.run(player, "report");
        assertTrue(Harness.received(player, "TPS: §f20.00"));
        assertTrue(Harness.received(player, "world: §f32 entities, 3 chunks"));
        assertTrue(Harness.received(player, "Likely causes (most entities per chunk):\n§7 world chunk (6, 6): §f30 entities"));
    }

    @Test
    void reportSaysWhenDiagnosticsAreOff() throws IOException {
        Harness h = Harness.begin(root, "diagnostics.enabled", false);
        StubPlayer player = h.player("Steve", 0, 0);
        h.run(player, "report");
        assertTrue(Harness.received(player, "Lag diagnostics are disabled"));
    }

    @Test
    void monitorClearsItemsOnlyWhileLagIsCritical() throws IOException {
        Harness h = Harness.begin(root, "lag-clear.check-interval", 1);
        dropItems(h);
        h.ticks(110);
        assertEquals(LagStatus.HEALTHY, h.plugin.getPerformanceMonitor().getLagStatus());
        // No player is created in this test, so the world holds only the three dropped sticks.
        assertEquals(3, h.world.getEntities().size());
        slowTickThenCollect(h);
        assertEquals(LagStatus.CRITICAL, h.plugin.getPerformanceMonitor().getLagStatus());
        assertEquals(0, h.world.getEntities().size());
        assertTrue(h.logged("Critical lag - cleared 3 entities"));
    }

    @Test
    void disabledOrStoppedMonitorDoesNotClear() throws IOException {
        for (boolean stopped : new boolean[] {false, true}) {
            // Each pass gets its own subfolder so its plugin files start fresh; the first pass
            // turns lag clearing off in config, and the second leaves it on but stops the monitor
            // by hand.
            Harness h = Harness.begin(root.resolve("run" + stopped), "lag-clear.check-interval", 1, "lag-clear.enabled", stopped);
            if (stopped) {
                h.plugin.getLagClearMonitor().stop();
            }
            dropItems(h);
            h.ticks(110);
            slowTickThenCollect(h);
            // CRITICAL shows the lag was detected, so the unchanged item count comes from the
            // monitor being off or stopped, not from a lack of lag.
            assertEquals(LagStatus.CRITICAL, h.plugin.getPerformanceMonitor().getLagStatus());
            assertEquals(3, h.world.getEntities().size());
        }
    }

    private static void dropItems(Harness h) {
        for (int i = 0; i < 3; i++) {
            h.world.dropItem(h.at(i, 0), new ItemStack(Material.STICK));
        }
    }

    /** A tick longer than 50 ms, then the performance monitor's next collect (every 100 ticks from tick 20). */
    private static void slowTickThenCollect(Harness h) {
        h.slowTick(400);
        // After the earlier h.ticks(110), the next collect falls at tick 120, so one slow tick
        // plus 10 more carries the count past it; without those earlier ticks, 11 ticks would not
        // even reach the collect at tick 20.
        h.ticks(10);
    }
}
