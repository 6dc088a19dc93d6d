/*
 * Walks the GUI menus by firing click events on the player's open inventory and checks titles,
 * item names and lore, and the config file on disk after toggles, interval steps, sound choice and
 * reloads. Slot numbers are menu positions: from the main menu 11, 13 and 15 open the GC, stats
 * and settings menus, and 22 leads back from those three.
 */
package com.belvelix.clear.core;

import static com.belvelix.clear.Harness.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;

class GuiListenerTest {

    /**
     * Titles that identify which menu is open.
     */
    private static final String MAIN = "§a§lBELVELIX Clear", SETTINGS = "§c§lSettings / Tools",
            STATS = "§6§lServer Stats", ADVANCED = "§6§lAdvanced Settings";

    @TempDir
    Path root;
    /**
     * Set by open and reused by the helpers below, so open must come first.
     */
    private Harness h;
    private StubPlayer p;

    private void open(Object... settings) throws IOException {
        h = Harness.begin(root, settings);
        p = h.player("Steve", 0, 0);
        h.run(p, "gui");
    }

    private InventoryClickEvent fire(int slot, ClickType type) {
        // A left or right click that picks up a whole stack in a container slot.
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), InventoryType.SlotType.CONTAINER,
                slot, type, InventoryAction.PICKUP_ALL);
        h.server.getPluginManager().callEvent(e);
        // Returned so a test can see whether the menu cancelled it.
        return e;
    }

    private InventoryClickEvent click(int... slots) {
        InventoryClickEvent e = null;
        // Each click lands on whatever menu the previous one opened, so a list of slots walks a
        // path through the menus.
        for (int slot : slots) {
            e = fire(slot, ClickType.LEFT);
        }
        return e;
    }

    private String title() {
        return p.getOpenInventory().getTitle();
    }

    private ItemStack item(int slot) {
        return p.getOpenInventory().getTopInventory().getItem(slot);
    }

    private String name(int slot) {
        return item(slot).getItemMeta().getDisplayName();
    }

    private File path() {
        return new File(h.plugin.getDataFolder(), "config.yml");
    }

    private YamlConfiguration file() {
        // Read fresh from disk to show the menu saved its change rather than only setting it in
        // memory.
        return YamlConfiguration.loadConfiguration(path());
    }

    @Test
    void mainMenuOpensEachSubMenuAndBack() throws IOException {
        open();
        assertEquals(MAIN, title());
        // Menu clicks are cancelled, so items can't be taken.
        assertTrue(click(11).isCancelled());
        assertEquals("§b§lGC / Clear RAM", title());
        click(22, 13);
        assertEquals(STATS, title());
        click(22, 15);
        assertEquals(SETTINGS, title());
        click(16);
        assertEquals(ADVANCED, title());
        click(45);
        assertEquals(SETTINGS, title());
        click(22);
        assertEquals(MAIN, title());
        click(22);
        // Slot 22 on the main menu closes it.
        assertNull(p.getOpenInventory());
    }

    @Test
    void togglesAreWrittenToConfigFile() throws IOException {
        open();
        // Settings, then advanced, then slot 10 turns auto-clear off from its default of on.
        click(15, 16, 10);
        assertEquals(ADVANCED, title());
        assertFalse(file().getBoolean("auto-clear.enabled", true));
        assertTrue(item(10).getItemMeta().getLore().contains("§7Status: §cDisabled"));
        // Back to settings, back to main, then into the GC menu, where 16 turns auto-gc on.
        click(45, 22, 11, 16);
        assertTrue(file().getBoolean("gc.auto-gc"));
    }

    @Test
    void intervalStepsNotUnder60AndDisplayModeCycles() throws IOException {
        open("auto-clear.interval", 100);
        click(15, 16, 11);
        // A left click adds 60, so 100 becomes 160.
        assertEquals(160, file().getInt("auto-clear.interval"));
        fire(11, ClickType.RIGHT);
        fire(11, ClickType.RIGHT);
        // Two right clicks take 60 each, 160 to 100 to 40, which is held at the floor of 60.
        assertEquals(60, file().getInt("auto-clear.interval"));
        click(22);
        // Slot 22 steps the display mode to title_action_bar, then to chat.
        assertEquals("title_action_bar", file().getString("messages.display-mode"));
        click(22);
        assertEquals("chat", file().getString("messages.display-mode"));
    }

    @Test
    void soundChosenVolumeLoweredAndPages() throws IOException {
        open();
        click(15, 14);
        assertEquals("§d§lSound Settings §8(1/11)", title());
        click(11);
        // Choosing a sound saves it, plays it at volume 1.0 and pitch 1.0, and marks it in the
        // list.
        assertEquals("BLOCK_NOTE_BLOCK_BELL", file().getString("countdown-sound.sound"));
        assertTrue(received(p, "sound: BLOCK_NOTE_BLOCK_BELL 1.0 1.0"));
        assertEquals("§a§lBLOCK_NOTE_BLOCK_BELL", name(11));
        fire(30, ClickType.RIGHT);
        // A right click on slot 30 lowers the volume by 0.1.
        assertEquals(0.9, file().getDouble("countdown-sound.volume"));
        click(53);
        assertEquals("§d§lSound Settings §8(2/11)", title());
        click(45);
        assertEquals("§d§lSound Settings §8(1/11)", title());
        click(49);
        assertEquals(SETTINGS, title());
    }

    @Test
    void killMobsAndClearNowFromSettings() throws IOException {
        open();
        // Placed far from the player, so distance protection can't spare it.
        var zombie = h.world.spawnEntity(h.at(500, 500), EntityType.ZOMBIE);
        click(15, 13);
        assertNull(p.getOpenInventory());
        assertFalse(h.world.getEntities().contains(zombie));
        assertTrue(received(p, "Killed §f1§c hostile mobs"));
        h.run(p, "gui");
        click(15, 10);
        assertNull(p.getOpenInventory());
        assertTrue(received(p, "Clearing initiated!"));
        h.ticks(1);
        // One tick later the countdown's first warning arrives, 30 seconds out.
        assertTrue(received(p, "cleared in §c30"));
        h.plugin.getConfig().set("clear.kill-mobs.enabled", false);
        h.run(p, "gui");
        click(15, 13);
        // With kill mobs off, the click keeps the settings menu open.
        assertEquals(SETTINGS, title());
        assertTrue(received(p, "Kill Mobs is disabled"));
    }

    @Test
    void worldStatsListsEachWorld() throws IOException {
        open();
        h.server.addWorld("world_nether", World.Environment.NETHER);
        click(13, 16);
        assertEquals("§d§lWorld Statistics", title());
        assertEquals("§e§lworld", name(10));
        assertEquals("§e§lworld_nether", name(11));
        // One item per world from slot 10, the nether one as netherrack, and slot 12 empty.
        assertEquals(Material.NETHERRACK, item(11).getType());
        assertNull(item(12));
        click(49);
        assertEquals(STATS, title());
    }

    @Test
    void reloadConfigReadsTheFile() throws IOException {
        open();
        YamlConfiguration config = file();
        config.set("gc.cooldown", 5);
        config.save(path());
        // Slot 49 of the advanced menu reloads from disk and closes the GUI.
        click(15, 16, 49);
        assertNull(p.getOpenInventory());
        assertEquals(5, h.plugin.getConfig().getInt("gc.cooldown"));
        assertTrue(received(p, "BELVELIX Clear reloaded."));
    }

    @Test
    void otherInventoryLeftAloneAndGuiRefusedToConsoleAndUnpermitted() throws IOException {
        open();
        p.openInventory(Bukkit.createInventory(null, 27, "Chest"));
        // Clicks in an inventory the plugin didn't make are not cancelled.
        assertFalse(click(11).isCancelled());
        h.run(h.server.getConsoleSender(), "gui");
        assertTrue(received(h.server.getConsoleSender(), "Only players can use the GUI!"));
        StubPlayer alex = h.player("Alex", 0, 0);
        alex.setOp(false);
        alex.grant("psgopclear.use");
        h.run(alex, "gui");
        assertNull(alex.getOpenInventory());
        assertTrue(received(alex, "permission to access the GUI"));
    }
}
