// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

public final class StubItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public StubItemMeta clone() {
        StubItemMeta copy = new StubItemMeta();
        copy.setDisplayName(displayName);
        copy.setLore(lore);
        return copy;
    }
}
