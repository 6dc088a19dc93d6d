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
        if (event.getRightClicked() instanceof LivingEntity) {
            LivingEntity mob = (LivingEntity) event.getRightClicked();
            autoClearScheduler.markMobAsInteracted(mob.getUniqueId());
        }
    }

    @EventHandler
    public void onEntityTame(EntityTameEvent event) {
        if (event.getEntity() instanceof LivingEntity) {
            LivingEntity mob = event.getEntity();
            autoClearScheduler.markMobAsInteracted(mob.getUniqueId());
        }
    }

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        // Ebeveynler ve yeni yavru etkileşimli olarak işaretlenir
        if (event.getEntity() instanceof LivingEntity) {
            LivingEntity baby = event.getEntity();
            autoClearScheduler.markMobAsInteracted(baby.getUniqueId());
        }
        if (event.getMother() instanceof LivingEntity) {
            LivingEntity mother = event.getMother();
            autoClearScheduler.markMobAsInteracted(mother.getUniqueId());
        }
        if (event.getFather() instanceof LivingEntity) {
            LivingEntity father = event.getFather();
            autoClearScheduler.markMobAsInteracted(father.getUniqueId());
        }
    }
}
