/*
 * Builds chest-style inventory menus for the plugin's memory, statistics, settings, sound and
 * world views, and turns clicks on their items into config edits or calls to the plugin's
 * managers. Each open method records the player's current menu in a map, fills fixed slots with
 * named items, and shows the inventory. handleClick then matches the clicked item's exact display
 * name, colour codes included, first against shared navigation buttons and then within that menu's
 * handler. A label in an open method and its case string in a handler must stay identical, or the
 * button stops working. Most edits save the config and reopen the same menu so it shows the new
 * values.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Comprehensive GUI menu system for BELVELIX-Clear
 */
public class NewBELVELIXGui {

    /**
     * Source of the configuration and of the GC, metrics, system info, message and scheduler
     * managers that the menus read and call.
     */
    private final BELVELIXClear plugin;
    /**
     * Menu key of the last menu opened for each player, written at the start of every open method;
     * handleClick uses it to pick the handler and the target of the shared Back buttons, and falls
     * back to "main" when a player has no entry.
     */
    private final Map<Player, String> playerMenus = new HashMap<>();
    /**
     * Zero-based sound page last shown to each player; the page buttons step from it and every
     * sound-menu change reopens the same page.
     */
    private final Map<Player, Integer> soundPage = new HashMap<>();

    /**
     * Selectable countdown sounds as Bukkit Sound constant names; an entry's stripped display name
     * is looked up here on click and passed to Sound.valueOf. Its order sets the paging, ten per
     * page, so 101 names give ceil(10.1) = 11 pages and the last page holds one sound.
     */
    private static final List<String> COUNTDOWN_SOUNDS = Arrays.asList(
        "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_BLOCK_BELL", "BLOCK_NOTE_BLOCK_CHIME",
        "BLOCK_NOTE_BLOCK_FLUTE", "BLOCK_NOTE_BLOCK_GUITAR", "BLOCK_NOTE_BLOCK_HARP",
        "BLOCK_NOTE_BLOCK_HAT", "BLOCK_NOTE_BLOCK_IRON_XYLOPHONE",
        "BLOCK_NOTE_BLOCK_SNARE", "BLOCK_NOTE_BLOCK_XYLOPHONE",
        "ENTITY_EXPERIENCE_ORB_PICKUP", "ENTITY_PLAYER_LEVELUP",
        "ENTITY_ARROW_HIT_PLAYER", "ENTITY_FIREWORK_ROCKET_BLAST",
        "ENTITY_FIREWORK_ROCKET_LAUNCH", "ENTITY_FIREWORK_ROCKET_SHOOT",
        "ENTITY_LIGHTNING_BOLT_THUNDER", "ENTITY_VILLAGER_AMBIENT",
        "ENTITY_VILLAGER_YES", "ENTITY_VILLAGER_NO",
        "ENTITY_ENDERMAN_STARE", "ENTITY_ENDERMAN_SCREAM",
        "ENTITY_WITHER_SPAWN", "ENTITY_WITHER_SHOOT",
        "ENTITY_ENDER_DRAGON_GROWL", "ENTITY_ENDER_DRAGON_FLAP",
        "ENTITY_BLAZE_SHOOT", "ENTITY_CREEPER_PRIMED",
        "ENTITY_TNT_PRIMED", "BLOCK_ANVIL_LAND",
        "BLOCK_ANVIL_USE", "BLOCK_BELL_USE",
        "BLOCK_CHEST_OPEN", "BLOCK_CHEST_CLOSE",
        "BLOCK_ENCHANTMENT_TABLE_USE",
        "BLOCK_END_PORTAL_SPAWN", "BLOCK_FIRE_AMBIENT",
        "BLOCK_LAVA_AMBIENT", "BLOCK_PORTAL_AMBIENT",
        "BLOCK_PORTAL_TRAVEL", "BLOCK_PORTAL_TRIGGER",
        "BLOCK_PISTON_EXTEND", "BLOCK_PISTON_CONTRACT",
        "BLOCK_STONE_BUTTON_CLICK_ON", "BLOCK_WOODEN_BUTTON_CLICK_ON",
        "BLOCK_LEVER_CLICK", "BLOCK_GLASS_BREAK",
        "ENTITY_ITEM_BREAK", "ENTITY_ITEM_PICKUP",
        "UI_BUTTON_CLICK", "UI_TOAST_CHALLENGE_COMPLETE",
        "UI_TOAST_IN", "UI_TOAST_OUT",
        "ENTITY_PLAYER_ATTACK_SWEEP", "ENTITY_PLAYER_ATTACK_STRONG",
        "ENTITY_PLAYER_ATTACK_WEAK", "ENTITY_PLAYER_ATTACK_KNOCKBACK",
        "ENTITY_PLAYER_ATTACK_CRIT", "ENTITY_PLAYER_HURT",
        "ENTITY_PLAYER_DEATH", "ENTITY_PLAYER_SPLASH",
        "ENTITY_PLAYER_SPLASH_HIGH_SPEED",
        "ENTITY_GENERIC_EXPLODE", "ENTITY_GENERIC_SPLASH",
        "ENTITY_GENERIC_SWIM", "ENTITY_GENERIC_BURN",
        "ENTITY_GENERIC_HURT", "ENTITY_GENERIC_DEATH",
        "ENTITY_HORSE_GALLOP", "ENTITY_HORSE_JUMP",
        "ENTITY_HORSE_LAND", "ENTITY_WOLF_HOWL",
        "ENTITY_CAT_AMBIENT", "ENTITY_CAT_PURR",
        "ENTITY_CAT_PURREOW", "ENTITY_PARROT_AMBIENT",
        "ENTITY_PARROT_FLY", "ENTITY_BEE_LOOP",
        "ENTITY_BEE_STING", "ENTITY_DOLPHIN_AMBIENT",
        "ENTITY_FOX_AMBIENT", "ENTITY_PANDA_AMBIENT",
        "ENTITY_POLAR_BEAR_AMBIENT", "ENTITY_RABBIT_AMBIENT",
        "ENTITY_TURTLE_AMBIENT_LAND", "ENTITY_ZOMBIE_AMBIENT",
        "ENTITY_SKELETON_AMBIENT", "ENTITY_CREEPER_HURT",
        "ENTITY_IRON_GOLEM_ATTACK", "ENTITY_IRON_GOLEM_HURT",
        "ENTITY_SLIME_JUMP", "ENTITY_SLIME_SQUISH",
        "ENTITY_GHAST_SCREAM", "ENTITY_GHAST_SHOOT",
        "ENTITY_PHANTOM_AMBIENT", "ENTITY_PHANTOM_FLAP",
        "ENTITY_DROWNED_AMBIENT", "ENTITY_ELDER_GUARDIAN_CURSE",
        "ENTITY_GUARDIAN_AMBIENT", "AMBIENT_CAVE",
        "MUSIC_DISC_BLOCKS"
    );

    /**
     * Must not exceed the ten entries of the slot array in openSoundMenu, since each index on a
     * page is used as an index into that array.
     */
    private static final int SOUNDS_PER_PAGE = 10;

    public NewBELVELIXGui(BELVELIXClear plugin) {
        this.plugin = plugin;
    }

    public void openMainMenu(Player player) {
        playerMenus.put(player, "main");
        // The config name is only used in the title; the main menu's buttons are found by their
        // own labels, so renaming the plugin does not break click handling.
        String pluginName = plugin.getConfig().getString("plugin.name", "BELVELIX Clear");
        Inventory gui = Bukkit.createInventory(null, 27, "§a§l" + pluginName);

        gui.setItem(11, createItem(Material.BUCKET, "§b§l🗑 GC / Clear RAM",
            "§7Manage memory and garbage collection", "§7", "§e▶ Click to open"));

        gui.setItem(13, createItem(Material.BOOK, "§6§l📊 Server Stats",
            "§7View server performance metrics", "§7", "§e▶ Click to open"));

        gui.setItem(15, createItem(Material.REDSTONE, "§c§l⚙ Settings / Tools",
            "§7Configure plugin and tools", "§7", "§e▶ Click to open"));

        gui.setItem(22, createItem(Material.BARRIER, "§c§lClose", "§7Close menu"));
        player.openInventory(gui);
    }

    /**
     * The memory figures are read once when the menu opens, so they only change when the menu is
     * reopened.
     */
    public void openGCMenu(Player player) {
        playerMenus.put(player, "gc");
        Inventory gui = Bukkit.createInventory(null, 27, "§b§lGC / Clear RAM");

        GCManager.MemoryInfo memInfo = plugin.getGCManager().getMemoryInfo();

        gui.setItem(10, createItem(Material.WATER_BUCKET, "§a§lSoft GC",
            "§7Gentle garbage collection", "§7",
            "§7Used: §f" + memInfo.getUsed() + "MB §7/ §f" + memInfo.getMax() + "MB",
            "§7Usage: §f" + String.format("%.1f%%", memInfo.getPercent()),
            "§7", "§aRecommended for regular use", "§e▶ Click to run"));

        gui.setItem(13, createItem(Material.LAVA_BUCKET, "§c§lForce GC",
            "§7Aggressive garbage collection", "§7",
            "§7Used: §f" + memInfo.getUsed() + "MB §7/ §f" + memInfo.getMax() + "MB",
            "§7", "§cMay cause brief lag", "§e▶ Click to run"));

        // Shows the value read when the menu was built; the toggle handler reopens this menu so
        // the status line follows the change.
        gui.setItem(16, createItem(Material.HOPPER, "§e§lAuto GC Toggle",
            "§7Automatic garbage collection",
            "§7Status: " + (plugin.getConfig().getBoolean("gc.auto-gc") ? "§aEnabled" : "§cDisabled"),
            "§7", "§7Runs GC automatically when needed", "§e▶ Click to toggle"));

        gui.setItem(22, createItem(Material.ARROW, "§e§lBack to Main", "§7Return to main menu"));
        player.openInventory(gui);
    }

    /**
     * Each click on a refresh button rebuilds the whole inventory, so all figures are fetched
     * again.
     */
    public void openStatsMenu(Player player) {
        playerMenus.put(player, "stats");
        Inventory gui = Bukkit.createInventory(null, 27, "§6§lServer Stats");

        // The last metrics can be null, and each TPS, MSPT and entity line then shows N/A instead
        // of a number.
        ServerMetrics metrics = plugin.getPerformanceMonitor().getLastMetrics();
        SystemInfoManager.SystemInfo sysInfo = plugin.getSystemInfoManager().getSystemInfo();

        gui.setItem(10, createItem(Material.EMERALD, "§a§lTPS & MSPT",
            "§7Real-time performance", "§7",
            "§7TPS: §f" + (metrics != null ? String.format("%.2f", metrics.getTps()) : "N/A"),
            "§7MSPT: §f" + (metrics != null ? String.format("%.2f", metrics.getMspt()) : "N/A"),
            "§7Entities: §f" + (metrics != null ? metrics.getTotalEntities() : "N/A"),
            "§7", "§e▶ Click to refresh"));

        // Hosting RAM in use is derived as total minus free; with 16000 MB total and 6000 MB free
        // it shows 10000 MB.
        gui.setItem(13, createItem(Material.REDSTONE, "§c§lSystem Info",
            "§7Real system resources", "§7",
            "§e► Server RAM:",
            "§7  Used: §f" + sysInfo.getServerUsedRAM() + "MB",
            "§7  Allocated: §f" + sysInfo.getServerAllocatedRAM() + "MB",
            "§7", "§e► Hosting RAM:",
            "§7  Total: §f" + sysInfo.getTotalSystemRAM() + "MB",
            "§7  Used: §f" + (sysInfo.getTotalSystemRAM() - sysInfo.getFreeSystemRAM()) + "MB",
            "§7  Free: §f" + sysInfo.getFreeSystemRAM() + "MB",
            "§7", "§e► CPU:",
            "§7  Model: §f" + sysInfo.getCpuName(),
            "§7  Cores: §f" + sysInfo.getCpuCores(),
            "§7  Usage: §f" + String.format("%.1f%%", sysInfo.getCpuUsage()),
            "§7", "§e► Storage:",
            "§7  Total: §f" + sysInfo.getTotalStorage() + "GB",
            "§7  Used: §f" + sysInfo.getUsedStorage() + "GB",
            "§7  Free: §f" + sysInfo.getFreeStorage() + "GB",
            "§7", "§e▶ Click to refresh"));

        // Both counts cover every loaded world and every online player, not only the viewer's
        // world.
        gui.setItem(16, createItem(Material.COMPASS, "§d§lWorld Stats",
            "§7Per-world information", "§7",
            "§7Worlds: §f" + Bukkit.getWorlds().size(),
            "§7Players: §f" + Bukkit.getOnlinePlayers().size(),
            "§7", "§e▶ Click to view details"));

        gui.setItem(22, createItem(Material.ARROW, "§e§lBack to Main", "§7Return to main menu"));
        player.openInventory(gui);
    }

    public void openSettingsMenu(Player player) {
        playerMenus.put(player, "settings");
        Inventory gui = Bukkit.createInventory(null, 27, "§c§lSettings / Tools");

        // The lore promises protection and a countdown, but the click only starts a new
        // CountdownWarning, so those claims depend on that class.
        gui.setItem(10, createItem(Material.TNT, "§c§lClear Now",
            "§7Instant entity clearing",
            "§7AI-powered with countdown",
            "§7Protects named/tamed entities",
            "§7", "§c▶ Click to clear"));

        gui.setItem(13, createItem(Material.DIAMOND_SWORD, "§4§lKill Mobs",
            "§7Kill hostile mobs",
            "§7Status: " + (plugin.getConfig().getBoolean("clear.kill-mobs.enabled") ? "§aEnabled" : "§cDisabled"),
            "§7Protects pets and named mobs", "§7", "§c▶ Click to kill mobs"));

        gui.setItem(14, createItem(Material.MUSIC_DISC_CAT, "§d§lSound Settings",
            "§7Choose countdown warning sound",
            "§7Current: §f" + plugin.getConfig().getString("countdown-sound.sound", "BLOCK_NOTE_BLOCK_PLING"),
            "§7", "§e▶ Click to open"));

        gui.setItem(16, createItem(Material.COMPARATOR, "§6§lAdvanced Settings",
            "§7Configure all options", "§7Auto-clear, warnings, protection",
            "§7Message display, timers, etc.", "§7", "§e▶ Click to configure"));

        gui.setItem(22, createItem(Material.ARROW, "§e§lBack to Main", "§7Return to main menu"));
        player.openInventory(gui);
    }

    /**
     * The page is shown as given with no bounds check; the Previous and Next buttons only appear
     * when the neighbouring page exists, which keeps pages reached through them in range.
     */
    public void openSoundMenu(Player player, int page) {
        playerMenus.put(player, "sounds");
        soundPage.put(player, page);

        // Rounds up so a partial last page still counts, and the title shows the page one-based,
        // e.g. page index 0 as "(1/11)".
        int totalPages = (int) Math.ceil((double) COUNTDOWN_SOUNDS.size() / SOUNDS_PER_PAGE);
        Inventory gui = Bukkit.createInventory(null, 54,
            "§d§lSound Settings §8(" + (page + 1) + "/" + totalPages + ")");

        // Used only to mark the matching entry as selected; a configured name not in the list
        // leaves every entry grey.
        String currentSound = plugin.getConfig().getString("countdown-sound.sound", "BLOCK_NOTE_BLOCK_PLING");

        // Ten sound slots in two rows of five: entry i of the page goes to slots[i].
        int[] slots = {10, 11, 12, 13, 14, 19, 20, 21, 22, 23};
        int startIdx = page * SOUNDS_PER_PAGE;

        for (int i = 0; i < SOUNDS_PER_PAGE; i++) {
            int idx = startIdx + i;
            // Stops early on the last page, leaving the remaining slots empty.
            if (idx >= COUNTDOWN_SOUNDS.size()) break;

            String snd = COUNTDOWN_SOUNDS.get(idx);
            boolean sel = snd.equals(currentSound);

            gui.setItem(slots[i], createItem(
                sel ? Material.LIME_DYE : Material.GRAY_DYE,
                (sel ? "§a§l" : "§7") + snd,
                sel ? "§a✔ Currently selected" : "§7Click to select and preview",
                "§7", "§e▶ Click to select"));
        }

        gui.setItem(28, createItem(Material.FEATHER, "§b§lSound Enabled",
            "§7Status: " + (plugin.getConfig().getBoolean("countdown-sound.enabled", true) ? "§aEnabled" : "§cDisabled"),
            "§7", "§e▶ Click to toggle"));

        // The shown value is the raw config double; the click handler rounds each step to one
        // decimal.
        gui.setItem(30, createItem(Material.STICK, "§e§lVolume",
            "§7Current: §f" + plugin.getConfig().getDouble("countdown-sound.volume", 1.0),
            "§7Range: 0.1 - 2.0", "§7", "§eLeft: +0.1  Right: -0.1"));

        gui.setItem(32, createItem(Material.BLAZE_ROD, "§6§lPitch (Urgent)",
            "§7Pitch for final 5 seconds",
            "§7Current: §f" + plugin.getConfig().getDouble("countdown-sound.pitch-urgent", 1.5),
            "§7Range: 0.5 - 2.0", "§7", "§eLeft: +0.1  Right: -0.1"));

        // The lore gives the one-based number of the target page: on index 2 (shown as 3) Previous
        // says page 2 and Next says page 4.
        if (page > 0) gui.setItem(45, createItem(Material.ARROW, "§e§lPrevious Page", "§7Page " + page + " of " + totalPages));
        if (page + 1 < totalPages) gui.setItem(53, createItem(Material.ARROW, "§e§lNext Page", "§7Page " + (page + 2) + " of " + totalPages));
        // Uses its own label instead of Back, so handleClick returns to the settings menu directly
        // instead of routing through the Back branch.
        gui.setItem(49, createItem(Material.BARRIER, "§c§lBack to Settings", "§7Return to settings menu"));
        player.openInventory(gui);
    }

    /**
     * Every toggle row reads its boolean through createToggleItem, so the dye colour and status
     * line follow the saved config each time the menu is rebuilt.
     */
    public void openAdvancedSettings(Player player) {
        playerMenus.put(player, "advanced");
        Inventory gui = Bukkit.createInventory(null, 54, "§6§lAdvanced Settings");

        gui.setItem(10, createToggleItem("§c§lAuto-Clear", "auto-clear.enabled", "Automatically clears entities on schedule"));
        // Read without a default, so a missing key shows 0s.
        gui.setItem(11, createItem(Material.CLOCK, "§6§lClear Interval",
            "§7Current: §f" + plugin.getConfig().getInt("auto-clear.interval") + "s",
            "§7", "§eLeft-click: +60s", "§eRight-click: -60s"));
        gui.setItem(12, createToggleItem("§e§lClear Items on Timer Start", "auto-clear.clear-items-on-timer-start", "Clears ground items when timer starts"));
        gui.setItem(19, createToggleItem("§c§lKill Mobs Feature", "clear.kill-mobs.enabled", "Enables the Kill All Mobs feature"));
        gui.setItem(20, createToggleItem("§e§lCountdown Warnings", "warnings.enabled", "Shows countdown before clearing"));
        gui.setItem(21, createToggleItem("§a§lWarning Sounds", "countdown-sound.enabled", "Plays sounds during countdown"));
        gui.setItem(22, createItem(Material.PAPER, "§b§lMessage Display Mode",
            "§7Current: §f" + plugin.getConfig().getString("messages.display-mode", "chat_title"),
            "§7", "§7chat / title / action_bar", "§7action_bar_chat / chat_title / title_action_bar",
            "§7", "§e▶ Click to cycle"));
        gui.setItem(28, createToggleItem("§a§lProtect Named Entities", "clear.protect.named", "Protects entities with custom names"));
        gui.setItem(29, createToggleItem("§b§lProtect Near Players", "clear.protect.player-near", "Protects entities near players"));
        gui.setItem(30, createToggleItem("§d§lProtect Passive Animals", "clear.protect.passive-animals", "Protects cows, sheep, pigs, etc."));
        gui.setItem(37, createToggleItem("§d§lTPS-Based Clearing", "auto-clear.tps-based", "Only clears when TPS drops"));
        // Read without a default, so a missing key shows 0.0.
        gui.setItem(38, createItem(Material.REDSTONE, "§c§lMinimum TPS",
            "§7Current: §f" + plugin.getConfig().getDouble("auto-clear.min-tps"),
            "§7", "§eLeft-click: +0.5", "§eRight-click: -0.5"));
        gui.setItem(49, createItem(Material.NETHER_STAR, "§a§lReload Config", "§7Reload all configurations", "§7", "§e▶ Click to reload"));
        gui.setItem(45, createItem(Material.ARROW, "§e§lBack", "§7Return to settings menu"));
        player.openInventory(gui);
    }

    /**
     * One item per loaded world in Bukkit's world order, showing counts read at the moment the
     * menu opens.
     */
    public void openWorldStats(Player player) {
        playerMenus.put(player, "worldstats");
        Inventory gui = Bukkit.createInventory(null, 54, "§d§lWorld Statistics");
        // Slots run from 10 up to 43 one after another, so at most 34 worlds are shown and any
        // further worlds are left out.
        int slot = 10;
        for (World world : Bukkit.getWorlds()) {
            if (slot > 43) break;
            // Normal and custom environments keep the grass icon; only the nether and end get
            // their own icons.
            Material icon = Material.GRASS_BLOCK;
            if (world.getEnvironment() == World.Environment.NETHER) icon = Material.NETHERRACK;
            else if (world.getEnvironment() == World.Environment.THE_END) icon = Material.END_STONE;

            gui.setItem(slot++, createItem(icon, "§e§l" + world.getName(),
                "§7Environment: §f" + world.getEnvironment().name(),
                "§7Entities: §f" + world.getEntities().size(),
                "§7Chunks: §f" + world.getLoadedChunks().length,
                "§7Players: §f" + world.getPlayers().size(),
                "§7Difficulty: §f" + world.getDifficulty().name()));
        }
        gui.setItem(49, createItem(Material.ARROW, "§e§lBack", "§7Return to stats menu"));
        player.openInventory(gui);
    }

    /**
     * Central click entry for every menu built here. The caller supplies the clicked item and
     * whether it was a right click, which only the sound and advanced handlers use to step numeric
     * values down.
     */
    public void handleClick(Player player, ItemStack item, boolean isRightClick) {
        // Items without metadata carry no display name to match, so such clicks are ignored before
        // any sound plays.
        if (item == null || !item.hasItemMeta()) return;
        String name = item.getItemMeta().getDisplayName();
        String menu = playerMenus.getOrDefault(player, "main");
        // The click sound plays for every item that has metadata, even if its name matches no
        // button.
        playSound(player, "click");

        // Shared buttons are matched before the per-menu switch, so these labels mean the same
        // thing in every menu.
        if (name.equals("§c§lClose")) { player.closeInventory(); return; }
        if (name.equals("§c§lBack to Settings")) { openSettingsMenu(player); return; }
        // Steps from the stored page; a player with no stored page starts from 0.
        if (name.equals("§e§lPrevious Page")) { openSoundMenu(player, soundPage.getOrDefault(player, 0) - 1); return; }
        if (name.equals("§e§lNext Page")) { openSoundMenu(player, soundPage.getOrDefault(player, 0) + 1); return; }
        // Both labels share one branch, and the target depends on the current menu: advanced goes
        // to settings, world stats to stats, and all others to main.
        if (name.equals("§e§lBack to Main") || name.equals("§e§lBack")) {
            if (menu.equals("advanced")) openSettingsMenu(player);
            else if (menu.equals("worldstats")) openStatsMenu(player);
            else openMainMenu(player);
            return;
        }

        // Menus without a case here, such as world stats, only react to the shared buttons above.
        switch (menu) {
            case "main": handleMainMenuClick(player, name); break;
            case "gc": handleGCMenuClick(player, name); break;
            case "stats": handleStatsMenuClick(player, name); break;
            case "settings": handleSettingsMenuClick(player, name); break;
            case "advanced": handleAdvancedSettingsClick(player, name, isRightClick); break;
            case "sounds": handleSoundMenuClick(player, name, isRightClick); break;
        }
    }

    private void handleMainMenuClick(Player player, String name) {
        switch (name) {
            case "§b§l🗑 GC / Clear RAM": openGCMenu(player); break;
            case "§6§l📊 Server Stats": openStatsMenu(player); break;
            case "§c§l⚙ Settings / Tools": openSettingsMenu(player); break;
        }
    }

    /**
     * Soft and forced runs differ only in the boolean passed to runGC; the inventory closes first
     * so the result message is seen outside the menu.
     */
    private void handleGCMenuClick(Player player, String name) {
        switch (name) {
            case "§a§lSoft GC":
                player.closeInventory();
                handleGCResult(player, plugin.getGCManager().runGC(player, false));
                break;
            case "§c§lForce GC":
                player.closeInventory();
                handleGCResult(player, plugin.getGCManager().runGC(player, true));
                break;
            case "§e§lAuto GC Toggle":
                // Flips the value and saves it before reopening, so the rebuilt item shows the new
                // status.
                toggleConfig("gc.auto-gc");
                plugin.saveConfig();
                openGCMenu(player);
                break;
        }
    }

    /**
     * Turns a GC result into a configured message, filling placeholders from the result. Failures
     * are told apart by reason; an unknown failure reason sends nothing.
     */
    private void handleGCResult(Player player, GCManager.GCResult result) {
        Map<String, String> ph = new HashMap<>();
        if (!result.isSuccess()) {
            switch (result.getReason()) {
                case "disabled": plugin.getMessageManager().sendMessage(player, "gc.disabled", ph); break;
                case "cooldown":
                    ph.put("%time%", String.valueOf(result.getRemainingCooldown()));
                    plugin.getMessageManager().sendMessage(player, "gc.cooldown", ph); break;
                case "unsupported": plugin.getMessageManager().sendMessage(player, "gc.unsupported", ph); break;
            }
        } else if (result.getReason().equals("running")) {
            // no message while the GC is still running
        } else {
            // Successful results other than the two named reasons fall through to the completed
            // message with the freed amount.
            switch (result.getReason()) {
                case "no_memory_freed":
                    ph.put("%used%", String.valueOf(result.getUsedMB()));
                    ph.put("%max%", String.valueOf(result.getMaxMB()));
                    plugin.getMessageManager().sendMessage(player, "gc.no_memory_freed", ph); break;
                case "stats_only":
                    ph.put("%used%", String.valueOf(result.getUsedMB()));
                    ph.put("%max%", String.valueOf(result.getMaxMB()));
                    plugin.getMessageManager().sendMessage(player, "gc.stats_only", ph); break;
                default:
                    ph.put("%freed%", String.valueOf(result.getFreedMB()));
                    plugin.getMessageManager().sendMessage(player, "gc.completed", ph); break;
            }
        }
    }

    /**
     * Only the world stats item opens another menu; the two metric items just rebuild this menu to
     * re-read the figures.
     */
    private void handleStatsMenuClick(Player player, String name) {
        switch (name) {
            case "§d§lWorld Stats": openWorldStats(player); break;
            case "§a§lTPS & MSPT":
            case "§c§lSystem Info":
                openStatsMenu(player);
                player.sendMessage("§a✓ Stats refreshed!");
                break;
        }
    }

    private void handleSettingsMenuClick(Player player, String name) {
        switch (name) {
            case "§c§lClear Now":
                player.closeInventory();
                // A new CountdownWarning is made on each click, so clicking again starts another
                // countdown rather than reusing the first.
                new CountdownWarning(plugin).startCountdown();
                player.sendMessage("§a✨ Clearing initiated!");
                break;
            case "§4§lKill Mobs":
                // Reads with a default of true, so a missing key lets the kill go ahead; when
                // disabled the menu stays open and only the warning is sent.
                if (!plugin.getConfig().getBoolean("clear.kill-mobs.enabled", true)) {
                    player.sendMessage("§c⚠ Kill Mobs is disabled in Advanced Settings.");
                    break;
                }
                player.closeInventory();
                // The kill count and protected count are taken from the scheduler right after the
                // kill and sent through the broadcast call rather than to the clicking player
                // alone.
                int killed = plugin.getAutoClearScheduler().performManualKillAll();
                Map<String, String> ph = new HashMap<>();
                ph.put("%count%", String.valueOf(killed));
                ph.put("%protected%", String.valueOf(plugin.getAutoClearScheduler().getProtectedMobCount()));
                plugin.getMessageManager().broadcast("kill-mobs.message", ph);
                break;
            case "§d§lSound Settings": openSoundMenu(player, 0); break;
            case "§6§lAdvanced Settings": openAdvancedSettings(player); break;
        }
    }

    /**
     * Sound entries are found by content and the other buttons by exact label, so the list lookup
     * runs first and returns early.
     */
    private void handleSoundMenuClick(Player player, String name, boolean isRightClick) {
        // Entry labels carry a colour prefix that depends on whether they are selected, so the
        // codes are stripped before comparing with the plain names in the list.
        String stripped = ChatColor.stripColor(name);
        if (COUNTDOWN_SOUNDS.contains(stripped)) {
            plugin.getConfig().set("countdown-sound.sound", stripped);
            plugin.saveConfig();
            // The name is saved before the preview, so a name that Sound.valueOf rejects is still
            // stored; the exception is swallowed and only the preview is skipped.
            try { player.playSound(player.getLocation(), Sound.valueOf(stripped), 1.0f, 1.0f); } catch (Exception e) {}
            player.sendMessage("§a✔ Countdown sound set to §f" + stripped);
            openSoundMenu(player, soundPage.getOrDefault(player, 0));
            return;
        }
        switch (name) {
            case "§b§lSound Enabled":
                toggleConfig("countdown-sound.enabled"); plugin.saveConfig();
                openSoundMenu(player, soundPage.getOrDefault(player, 0)); break;
            case "§e§lVolume": {
                double cur = plugin.getConfig().getDouble("countdown-sound.volume", 1.0);
                // Steps by 0.1 and rounds to one decimal so repeated steps do not pile up binary
                // error, then clamps to 0.1–2.0; from 1.0 a left click stores 1.1, and from 0.1 a
                // right click rounds to 0.0 and is raised back to 0.1.
                plugin.getConfig().set("countdown-sound.volume", isRightClick ? Math.max(0.1, Math.round((cur-0.1)*10)/10.0) : Math.min(2.0, Math.round((cur+0.1)*10)/10.0));
                plugin.saveConfig(); openSoundMenu(player, soundPage.getOrDefault(player, 0)); break;
            }
            case "§6§lPitch (Urgent)": {
                double cur = plugin.getConfig().getDouble("countdown-sound.pitch-urgent", 1.5);
                // Same rounding as volume but clamped to 0.5–2.0; from 0.5 a right click gives
                // 0.4, which is raised to 0.5, and from 2.0 a left click gives 2.1, which is
                // capped at 2.0.
                plugin.getConfig().set("countdown-sound.pitch-urgent", isRightClick ? Math.max(0.5, Math.round((cur-0.1)*10)/10.0) : Math.min(2.0, Math.round((cur+0.1)*10)/10.0));
                plugin.saveConfig(); openSoundMenu(player, soundPage.getOrDefault(player, 0)); break;
            }
        }
    }

    /**
     * Each recognised button edits the config in memory and sets changed, and the save, sound and
     * rebuild at the end happen once; unmatched names leave everything unchanged.
     */
    private void handleAdvancedSettingsClick(Player player, String name, boolean isRightClick) {
        boolean changed = false;
        switch (name) {
            case "§c§lAuto-Clear": toggleConfig("auto-clear.enabled"); changed = true; break;
            case "§6§lClear Interval": {
                int cur = plugin.getConfig().getInt("auto-clear.interval");
                // A right click lowers by 60 seconds but never below 60, so 90 becomes 60; a left
                // click adds 60 with no upper limit.
                plugin.getConfig().set("auto-clear.interval", isRightClick ? Math.max(60, cur-60) : cur+60);
                changed = true; break;
            }
            case "§e§lClear Items on Timer Start": toggleConfig("auto-clear.clear-items-on-timer-start"); changed = true; break;
            case "§c§lKill Mobs Feature": toggleConfig("clear.kill-mobs.enabled"); changed = true; break;
            case "§e§lCountdown Warnings": toggleConfig("warnings.enabled"); changed = true; break;
            case "§a§lWarning Sounds": toggleConfig("countdown-sound.enabled"); changed = true; break;
            case "§b§lMessage Display Mode": {
                // The cycle order follows this array; an unknown stored mode gives index -1, and
                // (-1+1) % 6 = 0 selects "chat", while the last mode also wraps to "chat".
                String[] modes = {"chat","title","action_bar","action_bar_chat","chat_title","title_action_bar"};
                String cur = plugin.getConfig().getString("messages.display-mode", "chat_title");
                int idx = Arrays.asList(modes).indexOf(cur);
                plugin.getConfig().set("messages.display-mode", modes[(idx+1)%modes.length]);
                changed = true; break;
            }
            case "§a§lProtect Named Entities": toggleConfig("clear.protect.named"); changed = true; break;
            case "§b§lProtect Near Players": toggleConfig("clear.protect.player-near"); changed = true; break;
            case "§d§lProtect Passive Animals": toggleConfig("clear.protect.passive-animals"); changed = true; break;
            case "§d§lTPS-Based Clearing": toggleConfig("auto-clear.tps-based"); changed = true; break;
            case "§c§lMinimum TPS": {
                double cur = plugin.getConfig().getDouble("auto-clear.min-tps");
                // Half steps are exact in binary, so no rounding is needed; values are clamped to
                // 10.0–20.0, e.g. 19.8 with a left click becomes 20.0.
                plugin.getConfig().set("auto-clear.min-tps", isRightClick ? Math.max(10.0, cur-0.5) : Math.min(20.0, cur+0.5));
                changed = true; break;
            }
            case "§a§lReload Config":
                // Returns straight after reloading so the changed branch below cannot save or
                // reopen a menu after the reload.
                player.closeInventory(); plugin.reloadPlugin();
                plugin.getMessageManager().sendMessage(player, "reload.success", new HashMap<>()); return;
        }
        // Saving before the reopen means the rebuilt menu reads the value just written.
        if (changed) { plugin.saveConfig(); playSound(player, "success"); openAdvancedSettings(player); }
    }

    /**
     * Flips the stored boolean in memory only; every caller saves the config afterwards. An unset
     * path reads as false unless the config has a default, so the first toggle then writes true.
     */
    private void toggleConfig(String path) {
        plugin.getConfig().set(path, !plugin.getConfig().getBoolean(path));
    }

    /**
     * Lore is set only when at least one line is given, so an item built with a name alone keeps
     * whatever lore the new meta has.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The dye colour and status line both come from one read of the path, so they always agree;
     * the description goes on its own grey line between blank spacers.
     */
    private ItemStack createToggleItem(String name, String configPath, String description) {
        boolean enabled = plugin.getConfig().getBoolean(configPath);
        return createItem(enabled ? Material.LIME_DYE : Material.GRAY_DYE, name,
            "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
            "§7", "§7" + description, "§7", "§e▶ Click to toggle");
    }

    /**
     * Plays the configured GUI sound for the given type at the player's location, at fixed volume
     * and pitch.
     */
    private void playSound(Player player, String soundType) {
        // GUI sounds are on by default and only a false value in the config turns them off.
        if (!plugin.getConfig().getBoolean("gui.sounds.enabled", true)) return;
        try {
            // A missing entry falls back to the pling sound; a name Sound.valueOf rejects throws,
            // and the swallowed exception just skips the sound.
            String soundName = plugin.getConfig().getString("gui.sounds." + soundType, "BLOCK_NOTE_BLOCK_PLING");
            player.playSound(player.getLocation(), Sound.valueOf(soundName), 1.0f, 1.0f);
        } catch (Exception e) {}
    }
}
