// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
}
