// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory with a size and a title, as Bukkit.createInventory makes it. */
public final class StubInventory implements Inventory {

    private final String title;
    private final ItemStack[] items;

    StubInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
