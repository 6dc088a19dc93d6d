/*
 * Recognises the plugin's menus by inventory title. For a click in one of them, it cancels the
 * event so items can't be taken, then passes the clicked item and whether it was a right click to
 * the NewBELVELIXGui it creates and shares through getGui.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Hands clicks in the control panel's menus to NewBELVELIXGui
 */
public class GuiListener implements Listener {

    /**
     * Submenu titles matched exactly, colour codes included; isGuiMenu takes the main title from
     * config and matches sound settings by prefix.
     */
    private static final List<String> MENU_TITLES = Arrays.asList(
        "§b§lGC / Clear RAM", "§6§lServer Stats", "§c§lSettings / Tools",
        "§6§lAdvanced Settings", "§d§lWorld Statistics"
    );

    private final BELVELIXClear plugin;
    private final NewBELVELIXGui gui;

    public GuiListener(BELVELIXClear plugin) {
        this.plugin = plugin;
        this.gui = new NewBELVELIXGui(plugin);
    }

    public NewBELVELIXGui getGui() {
        return gui;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!isGuiMenu(event.getView().getTitle())) {
            return;
        }
        event.setCancelled(true);
        gui.handleClick((Player) event.getWhoClicked(), event.getCurrentItem(), event.isRightClick());
    }

    private boolean isGuiMenu(String title) {
        String pluginName = plugin.getConfig().getString("plugin.name", "BELVELIX Clear");
        return title.equals("§a§l" + pluginName) || title.startsWith("§d§lSound Settings") || MENU_TITLES.contains(title);
    }
}
