/*
 * Checks garbage collection from the command, the GC menu and the automatic run: threshold,
 * cooldown, the disabled setting, the console without cooldown and the forced run whose message
 * comes ticks later.
 */
package com.belvelix.clear.core;

import static com.belvelix.clear.Harness.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;

class GCManagerTest {

    @TempDir
    Path root;

    private static void click(Harness h, StubPlayer p, int slot) {
        // A left click that picks up the whole stack in a container slot of whatever the player
        // has open.
        h.server.getPluginManager().callEvent(new InventoryClickEvent(p.getOpenInventory(),
                InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
    }

    private static boolean done(StubPlayer p) {
        // Accepts either result, because how much memory a collection frees is up to the JVM.
        return received(p, "GC completed! Freed") || received(p, "GC freed no memory");
    }

    private static StubPlayer gcMenu(Harness h) {
        StubPlayer p = h.player("Steve", 0, 0);
        h.run(p, "gui");
        // Slot 11 of the main menu opens the GC menu.
        click(h, p, 11);
        return p;
    }

    @Test
    void gcCommandRunsSoftGcThenCooldownGivesSecondsLeft() throws IOException {
        // Threshold 0 lets gc always run, and the 30-second cooldown starts with it, so the next
        // call is told 30 seconds.
        Harness h = Harness.begin(root, "gc.threshold", 0, "gc.cooldown", 30);
        StubPlayer p = h.player("Steve", 0, 0);
        h.run(p, "gc");
        assertTrue(done(p));
        h.run(p, "gc");
        assertTrue(received(p, "Wait §f30§e seconds"));
    }

    @Test
    void disabledGcIsRefusedByMenuAndCommand() throws IOException {
        Harness h = Harness.begin(root, "gc.enabled", false, "gc.threshold", 0);
        StubPlayer p = gcMenu(h);
        // While GC is disabled, slot 10 of the GC menu closes the menu and refuses.
        click(h, p, 10);
        assertNull(p.getOpenInventory());
        assertTrue(received(p, "Garbage collection is disabled."));
        h.run(p, "gc");
        assertTrue(received(p, "Garbage Collection is disabled in config!"));
    }

    @Test
    void belowThresholdOnlyStatsAndNoCooldown() throws IOException {
        // Memory stays under a threshold of 100, so gc only reports stats and sets no cooldown.
        Harness h = Harness.begin(root, "gc.threshold", 100);
        StubPlayer p = h.player("Steve", 0, 0);
        h.run(p, "gc");
        h.run(p, "gc");
        assertTrue(received(p, "Memory is fine"));
        assertFalse(received(p, "Wait"));
    }

    @Test
    void forceGcMessageArrivesAfterItEnds() throws IOException {
        Harness h = Harness.begin(root, "gc.threshold", 100);
        StubPlayer p = gcMenu(h);
        // Slot 13 forces a collection regardless of the threshold; its result arrives within two
        // ticks, not during the click.
        click(h, p, 13);
        assertNull(p.getOpenInventory());
        assertFalse(done(p));
        h.ticks(2);
        assertTrue(done(p));
    }

    @Test
    void consoleGcRunsWithoutCooldown() throws IOException {
        Harness h = Harness.begin(root);
        h.run(h.server.getConsoleSender(), "gc");
        h.run(h.server.getConsoleSender(), "gc");
        assertEquals(2, h.server.getConsoleSender().getReceived().stream()
                .filter(l -> l.contains("GC completed! Freed")).count());
    }

    @Test
    void autoGcRunsPastThresholdOnlyWhileOn() throws IOException {
        Harness h = Harness.begin(root, "gc.auto-gc", true, "gc.threshold", 0);
        // 1200 ticks, a minute at 20 TPS, give the auto run time to check; later config edits take
        // effect without a reload.
        h.ticks(1200);
        assertTrue(h.logged("Auto GC at"));
        h.log.clear();
        h.plugin.getConfig().set("gc.auto-gc", false);
        h.ticks(1200);
        assertFalse(h.logged("Auto GC"));
        h.plugin.getConfig().set("gc.auto-gc", true);
        h.plugin.getConfig().set("gc.threshold", 100);
        h.ticks(1200);
        assertFalse(h.logged("Auto GC"));
    }
}
