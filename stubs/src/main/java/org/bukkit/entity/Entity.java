// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    void remove();
    boolean isDead();
    String getCustomName();
    void setCustomName(String name);
    int getTicksLived();
    void setTicksLived(int value);
}
