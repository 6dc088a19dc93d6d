/*
 * Checks what a clear removes and spares: the now countdown with its warnings and sounds, item
 * age, name, player distance and the per-clear cap, auto-clear's player and TPS checks, killall by
 * type with whitelist and protections, killmobs, and auto-kill protections gained through
 * interaction, taming and breeding events. Each harness comes from the local begin helper, which
 * shortens the auto-clear interval so cycles run within a few dozen ticks.
 */
package com.belvelix.clear.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;

class ClearTest {

    /**
     * Start of an expected sound line: the sound name and the 1.0 that comes before the pitch.
     */
    private static final String PLING = "BLOCK_NOTE_BLOCK_PLING 1.0 ";

    @TempDir
    Path root;
    /**
     * Counts the harnesses built in one test so each gets its own folder.
     */
    private int runs;

    private Harness begin(Object... settings) throws IOException {
        // Defaults come first, so a test's own pairs, set later, override them; a two-second
        // interval lets auto-clear run within 45 ticks.
        List<Object> all = new ArrayList<>(List.of("auto-clear.interval", 2, "auto-clear.auto-killall.kill-items", false));
        all.addAll(List.of(settings));
        // A test such as the auto-clear one builds three harnesses, and each needs a fresh plugin
        // folder.
        return Harness.begin(root.resolve("s" + runs++), all.toArray());
    }

    private static Entity at(Harness h, EntityType type, double x) {
        // Spawns at x, 64, 0; the test player stands at the origin, so x alone sets the distance.
        return h.world.spawnEntity(h.at(x, 0), type);
    }

    private static Entity item(Harness h, double x) {
        return at(h, EntityType.ITEM, x);
    }

    private static Entity old(Harness h) {
        Entity item = item(h, 100);
        // 5000 ticks is past each min-age used here: 5 seconds is 100 ticks, and the default 60
        // seconds is 1200.
        item.setTicksLived(5000);
        return item;
    }

    private static void now(Harness h, StubPlayer p) {
        h.run(p, "now");
        // 25 ticks let the countdown started by now finish with the two-second interval.
        h.ticks(25);
    }

    private static List<String> kind(StubPlayer p, String kind) {
        // Picks received lines by a kind prefix such as chat, title or sound and keeps the text
        // after the first ': ', so a colon inside the message stays.
        return p.getReceived().stream().filter(l -> l.startsWith(kind)).map(l -> l.split(": ", 2)[1]).toList();
    }

    private static String warn(int t) {
        return "§eGround items will be cleared in §c" + t + "§e seconds!";
    }

    @Test
    void nowWarnsWithSoundThenKillsHostilesAndClearsItems() throws IOException {
        Harness h = begin("auto-clear.interval", 22, "auto-clear.clear-items-on-timer-start", true);
        StubPlayer p = h.player("Steve", 0, 0);
        Entity zombie = at(h, EntityType.ZOMBIE, 100), a = item(h, 100), b = item(h, 200);
        h.run(p, "now");
        // Nothing dies in the first 220 ticks; the clear lands on tick 221.
        h.ticks(220);
        assertFalse(zombie.isDead() || a.isDead() || b.isDead());
        h.ticks(1);
        assertTrue(zombie.isDead() && a.isDead() && b.isDead());
        // Warnings come at 10 and then each second from 5, before the hostile kill and the item
        // clear; the 2 entities are the two items.
        assertEquals(List.of(warn(10), warn(5), warn(4), warn(3), warn(2), warn(1),
                "§cKilled §f1§c hostile mobs (§f0§c protected).", "§aCleared §f2§a entities."), kind(p, "chat"));
        // The second title carries 9, unlike chat, which jumps from 10 to 5.
        assertEquals(warn(9), kind(p, "title").get(1));
        // The first warning plays pitch 1.0, the last five play pitch 1.5, and the clear plays the
        // orb pickup sound.
        assertEquals(List.of(PLING + "1.0", PLING + "1.5", PLING + "1.5", PLING + "1.5", PLING + "1.5", PLING + "1.5",
                "ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0"), kind(p, "sound"));
    }

    @Test
    void countdownEndTakesOldItemsOnlyUnlessSetToTakeAll() throws IOException {
        for (boolean all : new boolean[] {false, true}) {
            Harness h = begin("auto-clear.clear-items-on-timer-start", all, "clear.items.min-age", 5);
            StubPlayer p = h.player("Steve", 0, 0);
            Entity young = item(h, 100), old = old(h);
            now(h, p);
            assertTrue(old.isDead());
            // With min-age 5 the fresh item survives unless every item is taken, so either 1 or 2
            // are cleared.
            assertEquals(all, young.isDead());
            assertTrue(Harness.received(p, "Cleared §f" + (all ? 2 : 1) + "§a"));
        }
    }

    @Test
    void itemClearSparesNamedAndNearPlayersAndStopsAtTheCap() throws IOException {
        for (int max : new int[] {500, 1}) {
            Harness h = begin("auto-clear.clear-items-on-timer-start", true, "clear.radius", 20, "clear.items.max", max);
            StubPlayer p = h.player("Steve", 0, 0);
            // With radius 20 the item at x 15 is near the player and spared, while the one at x 30
            // is not; the named one is spared too.
            Entity named = item(h, 100), near = item(h, 15), a = item(h, 30), b = item(h, 100);
            named.setCustomName("keep");
            now(h, p);
            assertFalse(named.isDead() || near.isDead());
            assertTrue(a.isDead());
            // Entities are walked in spawn order, so a cap of 1 removes a and leaves b.
            assertEquals(max > 1, b.isDead());
            assertTrue(Harness.received(p, "Cleared §f" + Math.min(max, 2) + "§a"));
        }
    }

    @Test
    void autoClearSkipsWithoutPlayersOrWhileTpsIsHealthyElseClears() throws IOException {
        Harness h = begin();
        Entity old = old(h);
        // 45 ticks cover the two-second interval; with no player online the cycle is skipped.
        h.ticks(45);
        assertTrue(h.logged("Skipping auto-clear - no players online"));
        assertFalse(old.isDead());

        h = begin();
        h.player("Steve", 0, 0);
        old = old(h);
        h.ticks(45);
        // With a player on and TPS at 20, a TPS-based clear is skipped.
        assertTrue(h.logged("Skipping clear - TPS healthy (20.00)"));
        assertFalse(h.logged("Starting auto-clear cycle") || old.isDead());

        h = begin("auto-clear.tps-based", false);
        StubPlayer p = h.player("Steve", 0, 0);
        old = old(h);
        Entity zombie = at(h, EntityType.ZOMBIE, 100);
        h.ticks(45);
        assertTrue(h.logged("Starting auto-clear cycle") && old.isDead() && zombie.isDead());
        // The zombie dies in the same cycle, but only the item counts in the cleared total.
        assertTrue(Harness.received(p, "Cleared §f1§a entities."));
    }

    @Test
    void killallTakesEachTypeAndSparesWhitelistedNamedTamedAndBosses() throws IOException {
        Harness h = begin("killall.whitelist", List.of("PIG"));
        StubPlayer p = h.player("Steve", 0, 0);
        Entity zombie = at(h, EntityType.ZOMBIE, 5), cow = at(h, EntityType.COW, 5), item = item(h, 5);
        Entity named = at(h, EntityType.ZOMBIE, 5), wolf = at(h, EntityType.WOLF, 5);
        Entity pig = at(h, EntityType.PIG, 5), wither = at(h, EntityType.WITHER, 5);
        named.setCustomName("Bob");
        ((Tameable) wolf).setTamed(true);
        // An unknown type only gets the usage line.
        h.run(p, "killall", "bogus");
        assertFalse(zombie.isDead() || item.isDead());
        h.run(p, "killall", "hostile");
        assertTrue(zombie.isDead() && !cow.isDead() && !item.isDead());
        h.run(p, "killall", "passive");
        assertTrue(cow.isDead() && !item.isDead());
        h.run(p, "killall", "items");
        assertTrue(item.isDead());
        Entity z2 = at(h, EntityType.ZOMBIE, 5), i2 = item(h, 5);
        Entity stand = at(h, EntityType.ARMOR_STAND, 5), cart = at(h, EntityType.MINECART, 5);
        StubPlayer guest = h.player("Guest", 0, 0);
        guest.setOp(false);
        guest.grant("psgopclear.use");
        // psgopclear.use alone is not enough to kill entities.
        h.run(guest, "killall");
        assertFalse(z2.isDead());
        assertTrue(Harness.received(guest, "You don't have permission to kill entities!"));
        h.run(p, "killall");
        assertTrue(z2.isDead() && i2.isDead());
        // What is left shows what killall all spares: players, the named zombie, the tamed wolf,
        // the whitelisted pig, the wither, the armour stand and the minecart.
        assertEquals(List.of(p, named, wolf, pig, wither, stand, cart, guest), h.world.getEntities());
        String k = "§7[§aBELVELIX Clear§7] Killed §f";
        assertEquals(List.of("§cUsage: /psgopclear killall [all|hostile|passive|items]", k + "1§7 hostile entities",
                k + "1§7 passive entities", k + "1§7 items entities", k + "2§7 all entities"), kind(p, "chat"));
    }

    @Test
    void killmobsTakesHostilesOnlyUnlessDisabled() throws IOException {
        Harness h = begin();
        StubPlayer p = h.player("Steve", 0, 0);
        Entity zombie = at(h, EntityType.ZOMBIE, 100), cow = at(h, EntityType.COW, 100), item = item(h, 100);
        // Config changes in memory, without a save, take effect on the next command.
        h.plugin.getConfig().set("clear.kill-mobs.enabled", false);
        h.run(p, "killmobs");
        assertTrue(Harness.received(p, "Kill Mobs feature is disabled!"));
        assertFalse(zombie.isDead());
        h.plugin.getConfig().set("clear.kill-mobs.enabled", true);
        h.run(p, "killmobs");
        assertTrue(zombie.isDead());
        assertFalse(cow.isDead() || item.isDead());
        assertTrue(Harness.received(p, "kill mobs completed") && h.logged("by Steve: 1 hostile"));
    }

    @Test
    void autoKillSparesInteractedTamedBredBabySaddledAndNearbyPassiveMobs() throws IOException {
        Harness h = begin("auto-clear.auto-killall.kill-passive", true);
        StubPlayer p = h.player("Steve", 0, 0);
        Entity clicked = at(h, EntityType.ZOMBIE, 100), tamed = at(h, EntityType.WOLF, 100);
        Entity child = at(h, EntityType.COW, 100), mother = at(h, EntityType.COW, 100), father = at(h, EntityType.COW, 100);
        Entity baby = at(h, EntityType.COW, 100), saddled = at(h, EntityType.PIG, 100), near = at(h, EntityType.COW, 5);
        Entity zombie = at(h, EntityType.ZOMBIE, 100), cow = at(h, EntityType.COW, 100);
        ((Ageable) baby).setBaby();
        ((Pig) saddled).setSaddle(true);
        var events = h.server.getPluginManager();
        // These events mark the clicked zombie, the tamed wolf, and the child and both parents.
        events.callEvent(new PlayerInteractEntityEvent(p, clicked));
        events.callEvent(new EntityTameEvent((LivingEntity) tamed, p));
        events.callEvent(new EntityBreedEvent((LivingEntity) child, (LivingEntity) mother,
                (LivingEntity) father, p, null, 0));
        now(h, p);
        assertTrue(zombie.isDead() && cow.isDead());
        assertEquals(List.of(p, clicked, tamed, child, mother, father, baby, saddled, near), h.world.getEntities());
        // 8 protected: the clicked, the tamed, the bred three, the baby, the saddled pig and the
        // cow near the player; only the unmarked zombie and cow die.
        assertTrue(Harness.received(p, "chat: §cKilled §f2§c hostile mobs (§f8§c protected)."));
    }
}
