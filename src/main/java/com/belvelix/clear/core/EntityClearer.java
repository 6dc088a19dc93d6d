package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;
import com.belvelix.clear.config.ConfigManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/**
 * Clears dropped items in every world, by ConfigManager's rules
 */
public class EntityClearer {

    private final BELVELIXClear plugin;

    public EntityClearer(BELVELIXClear plugin) {
        this.plugin = plugin;
    }

    /**
     * Clear every dropped item
     * @return how many items were removed
     */
    public int clearAllEntities() {
        return clearItems(0);
    }

    /**
     * Clear dropped items that have lain longer than clear.items.min-age seconds
     * @return how many items were removed
     */
    public int clearOldItems() {
        return clearItems(plugin.getConfig().getInt("clear.items.min-age", 60) * 20);
    }

    private int clearItems(int minTicksLived) {
        ConfigManager config = plugin.getConfigManager();
        int maxItems = config.maxItemsPerClear();
        int removed = 0;

        for (World world : Bukkit.getWorlds()) {
            List<Player> players = world.getPlayers();
            for (Entity entity : world.getEntities()) {
                if (removed >= maxItems) {
                    return removed;
                }
                if (!(entity instanceof Item) || entity.getTicksLived() < minTicksLived) continue;
                if (config.protectNamedEntities() && entity.getCustomName() != null) continue;
                if (config.protectPlayersNearby() && players.stream()
                        .anyMatch(p -> p.getLocation().distance(entity.getLocation()) <= config.clearRadius())) continue;

                entity.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Nothing runs in the background: each clear finishes in its call
     */
    public void stop() {
    }
}
