// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Entity[] getEntities();
}
