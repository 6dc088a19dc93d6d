// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slot = slot;
        this.click = click;
    }

    public ItemStack getCurrentItem() {
        return getView().getTopInventory().getItem(slot);
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }
}
