// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Environment getEnvironment();
    Difficulty getDifficulty();
    List<Entity> getEntities();
    List<Player> getPlayers();
    Chunk[] getLoadedChunks();
    Entity spawnEntity(Location location, EntityType type);
    Item dropItem(Location location, ItemStack item);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
