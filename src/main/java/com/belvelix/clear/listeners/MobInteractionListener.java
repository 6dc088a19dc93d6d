/*
 * Listens for a player right-clicking a living entity, for taming and for breeding. It passes each
 * affected living entity's UUID to AutoClearScheduler.markMobAsInteracted.
 */
package com.belvelix.clear.listeners;

import com.belvelix.clear.core.AutoClearScheduler;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobInteractionListener implements Listener {

    private final AutoClearScheduler autoClearScheduler;

    public MobInteractionListener(AutoClearScheduler autoClearScheduler) {
        this.autoClearScheduler = autoClearScheduler;
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // Right-clicks on non-living entities, such as item frames or boats, are ignored.
        if (event.getRightClicked() instanceof LivingEntity) {
            autoClearScheduler.markMobAsInteracted(event.getRightClicked().getUniqueId());
        }
    }

    @EventHandler
    public void onEntityTame(EntityTameEvent event) {
        if (event.getEntity() instanceof LivingEntity) {
            autoClearScheduler.markMobAsInteracted(event.getEntity().getUniqueId());
        }
    }

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        // Ebeveynler ve yeni yavru etkileşimli olarak işaretlenir
        if (event.getEntity() instanceof LivingEntity) {
            // For a breed event, getEntity is the newborn, so all three entities involved get
            // marked.
            autoClearScheduler.markMobAsInteracted(event.getEntity().getUniqueId());
        }
        // Each parent is checked on its own, since instanceof is also false for a null parent. A
        // missing mother therefore does not stop the father from being marked.
        if (event.getMother() instanceof LivingEntity) {
            autoClearScheduler.markMobAsInteracted(event.getMother().getUniqueId());
        }
        if (event.getFather() instanceof LivingEntity) {
            autoClearScheduler.markMobAsInteracted(event.getFather().getUniqueId());
        }
    }
}
