/*
 * Runs a repeating timer that gates each cycle on online players and TPS, then clears entities
 * through a shared EntityClearer and broadcasts the result. A cycle goes from performAutoClear to
 * either a countdown or executeClearNow, which runs the optional kill pass before the clear. Both
 * kill passes filter every entity through fixed type skips, type rules, a config whitelist and
 * protection checks. Mobs found protected are cached by UUID in concurrent sets kept for the life
 * of this object, and manual kill-all reuses the same filters for hostile mobs only.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.ElderGuardian;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.Horse;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Wither;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodic auto-clear scheduler - delegates to EntityClearer for actual clearing
 */
public class AutoClearScheduler {
    
    private final BELVELIXClear plugin;
    /**
     * Created once here and reused by every cycle.
     */
    private final EntityClearer entityClearer; // Shared clearer
    /**
     * Filled by isProtectedEntity and never emptied, so a cached mob stays protected after it
     * grows up, loses its saddle or its player walks away.
     */
    private final Set<UUID> protectedMobs = ConcurrentHashMap.newKeySet();
    /**
     * Filled only through markMobAsInteracted; any UUID here is protected without further checks.
     */
    private final Set<UUID> interactedMobs = ConcurrentHashMap.newKeySet();
    /**
     * Null until startAutoClear schedules it, and again after stop.
     */
    private BukkitRunnable clearTask;
    
    public AutoClearScheduler(BELVELIXClear plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        this.plugin = plugin;
        this.entityClearer = new EntityClearer(plugin);
        // Startup errors are logged instead of thrown, so construction still succeeds with
        // clearTask left null.
        try {
            startAutoClear();
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to start auto-clear scheduler: " + e.getMessage());
        }
    }
    
    private void startAutoClear() {
        // With auto-clear disabled no task is created and clearTask stays null.
        if (!plugin.getConfig().getBoolean("auto-clear.enabled", true)) {
            return;
        }
        
        int intervalSeconds = plugin.getConfig().getInt("auto-clear.interval", 300);
        // Countdown length is half the interval capped at 30 s, or 0 without warnings; e.g. 300
        // gives 30, 40 gives 20, and 1 gives 0 by integer division.
        int warningsAt = plugin.getConfig().getBoolean("warnings.enabled", true) ? Math.min(30, intervalSeconds / 2) : 0;
        // The first run is moved earlier by the countdown length; with 300 s and 30 s it comes
        // after 5400 ticks, then every 6000 ticks.
        long intervalTicks = 20L * (intervalSeconds - warningsAt); // Start warnings early
        
        clearTask = new BukkitRunnable() {
            @Override
            public void run() {
                // runTaskTimer runs this on the server's main thread, so the entity access below
                // happens there.
                performAutoClear();
            }
        };
        
        // Start clear task
        clearTask.runTaskTimer(plugin, intervalTicks, 20L * intervalSeconds);
        
        plugin.getLogger().info("[BELVELIX Clear] Auto-Clear started - interval: " + intervalSeconds + "s" + 
                              (warningsAt > 0 ? ", countdown: " + warningsAt + "s" : ""));
    }
    
    private void performAutoClear() {
        // Skip if no players online
        if (Bukkit.getOnlinePlayers().isEmpty() && 
            plugin.getConfig().getBoolean("auto-clear.only-when-players-online", true)) {
            plugin.getLogger().info("[BELVELIX Clear] Skipping auto-clear - no players online");
            return;
        }
        
        // Skip if TPS is good
        ServerMetrics metrics = plugin.getPerformanceMonitor().getLastMetrics();
        // Null metrics skip the TPS gate entirely and the clear goes ahead.
        if (metrics != null && plugin.getConfig().getBoolean("auto-clear.tps-based", true)) {
            double minTps = plugin.getConfig().getDouble("auto-clear.min-tps", 18.0);
            // Clears only at or below the minimum; with the default 18.0, a reading of 18.0 still
            // clears while 18.01 skips.
            if (metrics.getTps() > minTps) {
                plugin.getLogger().info("[BELVELIX Clear] Skipping clear - TPS healthy (" + 
                    String.format("%.2f", metrics.getTps()) + ")");
                return;
            }
        }
        
        plugin.getLogger().info("[BELVELIX Clear] Starting auto-clear cycle...");
        
        // Start countdown warnings if enabled
        if (plugin.getConfig().getBoolean("warnings.enabled", true)) {
            // Same formula as the countdown in startAutoClear, read again from the current config.
            int warningTime = Math.min(30, plugin.getConfig().getInt("auto-clear.interval", 300) / 2);
            // On this path executeClearNow is not called here; the clear is left to the countdown
            // object.
            new CountdownWarning(plugin).startCountdown(warningTime);
        } else {
            // Execute immediate clear
            executeClearNow();
        }
    }
    
    /**
     * Package-private so other classes in this package can run the clear; kill-all needs both
     * config switches and runs before the entity clear.
     */
    void executeClearNow() {
        // Auto-KillAll hostile mobs before clearing items
        if (plugin.getConfig().getBoolean("auto-clear.auto-killall.enabled", true) &&
            plugin.getConfig().getBoolean("clear.kill-mobs.enabled", true)) {
            performAutoKillAll();
        }
        
        // Clear entities using shared EntityClearer
        int itemsCleared = entityClearer.clearAllEntities();
        
        // Invalidate cached entity count after clear
        plugin.getPerformanceMonitor().invalidateEntityCount();
        
        // Broadcast completion message
        Map<String, String> placeholders = new HashMap<>();
        // Only what clearAllEntities returns is counted; kill-all removals are reported separately
        // by logKillAllResult.
        placeholders.put("%count%", String.valueOf(itemsCleared));
        plugin.getMessageManager().broadcast("clear.completed", placeholders);
        
        plugin.getLogger().info("[BELVELIX Clear] Auto-clear completed: " + itemsCleared + " entities removed");
    }
    
    public void stop() {
        if (clearTask != null) {
            clearTask.cancel();
            // Reset to null so a repeated stop or a restart does nothing harmful.
            clearTask = null;
        }
    }
    
    public void restart() {
        stop();
        // Rereads all auto-clear settings, so a new interval or enabled flag applies; the log line
        // prints even if auto-clear is now disabled.
        startAutoClear();
        plugin.getLogger().info("§a[BELVELIX Clear] Auto-clear scheduler restarted with new settings!");
    }
    
    /**
     * Package-level entry point to trigger the auto-kill
     */
    void performAutoKillAllInternal() {
        performAutoKillAll();
    }
    
    private void performAutoKillAll() {
        int totalKilled = 0;
        List<String> whitelist = plugin.getConfig().getStringList("killall.whitelist");
        
        for (World world : Bukkit.getWorlds()) {
            // Iterates an immutable copy so removals in the loop cannot disturb the iteration.
            List<Entity> entities = List.copyOf(world.getEntities());
            
            for (Entity entity : entities) {
                if (shouldSkipEntity(entity)) continue;
                if (!shouldKillEntity(entity)) continue;
                if (isWhitelisted(entity, whitelist)) continue;
                // Protection is checked last, so only entities that would otherwise be removed get
                // evaluated and cached.
                if (isProtectedEntity(entity)) continue;
                
                // Removes the entity directly instead of killing it.
                entity.remove();
                totalKilled++;
            }
        }
        
        logKillAllResult(totalKilled);
    }
    
    private boolean shouldSkipEntity(Entity entity) {
        // Players, dead entities, bosses, golems, villagers, traders, ravagers and evokers are
        // never touched by either kill-all.
        return entity instanceof Player ||
               entity.isDead() ||
               entity instanceof EnderDragon ||
               entity instanceof Wither ||
               entity instanceof Warden ||
               entity instanceof ElderGuardian ||
               entity instanceof IronGolem ||
               entity instanceof Snowman ||
               entity instanceof Villager ||
               entity instanceof WanderingTrader ||
               entity instanceof Ravager ||
               entity instanceof Evoker;
    }
    
    private boolean shouldKillEntity(Entity entity) {
        // Flags are read per entity; the defaults target monsters and dropped items but not
        // animals.
        return (plugin.getConfig().getBoolean("auto-clear.auto-killall.kill-hostile", true) && entity instanceof Monster) ||
               (plugin.getConfig().getBoolean("auto-clear.auto-killall.kill-passive", false) && entity instanceof Animals) ||
               (plugin.getConfig().getBoolean("auto-clear.auto-killall.kill-items", true) && entity instanceof Item);
    }
    
    private boolean isProtectedEntity(Entity entity) {
        // Non-living entities such as dropped items are never cached, and only a custom name
        // protects them.
        if (!(entity instanceof LivingEntity mob)) {
            // If entity is named, protect it
            return entity.getCustomName() != null;
        }
        UUID mobId = mob.getUniqueId();
        // Already cached as protected or interacted
        if (protectedMobs.contains(mobId) || interactedMobs.contains(mobId)) {
            // A cache hit skips every option check, so turning a protection option off does not
            // release mobs already cached.
            return true;
        }
        
        // Check protection options ONLY if not in cache
        // Check if tamed (protect always)
        if (plugin.getConfig().getBoolean("clear.protect.tamed", true) && 
            mob instanceof Tameable tameable && tameable.isTamed()) {
            protectedMobs.add(mobId);
            return true;
        }
        
        // Check if named (protect always)
        if (plugin.getConfig().getBoolean("clear.protect.named", true) && 
            mob.getCustomName() != null) {
            protectedMobs.add(mobId);
            return true;
        }
        
        // Check if baby (protect always)
        if (plugin.getConfig().getBoolean("clear.protect.bred", true) && 
            mob instanceof Ageable ageable && !ageable.isAdult()) {
            // Any non-adult Ageable counts, whether or not it was bred.
            protectedMobs.add(mobId);
            return true;
        }
        
        // Check horse or pig with saddle (protect always)
        if (plugin.getConfig().getBoolean("clear.protect.saddled", true)) {
            // A saddled horse returns here before the armor check, so it is cached either way.
            if (mob instanceof Horse horse && 
                horse.getInventory().getSaddle() != null) {
                protectedMobs.add(mobId);
                return true;
            }
            if (mob instanceof Pig pig && pig.hasSaddle()) {
                protectedMobs.add(mobId);
                return true;
            }
        }
        
        // Check armored horse (protect always)
        if (plugin.getConfig().getBoolean("clear.protect.armored", true) && 
            mob instanceof Horse horse && 
            horse.getInventory().getArmor() != null) {
            protectedMobs.add(mobId);
            return true;
        }
        
        // Check passive animals near players
        if (plugin.getConfig().getBoolean("clear.protect.passive-animals", true)) {
            if (mob instanceof Cow || 
                mob instanceof Sheep || 
                mob instanceof Pig || 
                mob instanceof Chicken || 
                mob instanceof Rabbit) {
                
                // Only these five animal types get the proximity check; a match within 32 blocks
                // is cached, so the mob stays protected after the player leaves.
                if (isNearPlayer(mob, 32)) {
                    protectedMobs.add(mobId);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private boolean isNearPlayer(LivingEntity mob, int range) {
        // Only players in the mob's own world are scanned, so distance never compares locations
        // across worlds; cost grows with players times candidate mobs.
        return mob.getWorld().getPlayers().stream()
            .anyMatch(p -> p.getLocation().distance(mob.getLocation()) <= range);
    }
    
    private void logKillAllResult(int totalKilled) {
        // Nothing is logged or broadcast when nothing was removed.
        if (totalKilled > 0) {
            plugin.getLogger().info("§c[BELVELIX Clear] Auto-KillAll: " + totalKilled + " entities removed");
            
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("%count%", String.valueOf(totalKilled));
            // %protected% is the total size of both caches, not the number skipped in this pass.
            placeholders.put("%protected%", String.valueOf(getProtectedMobCount()));
            plugin.getMessageManager().broadcast("kill-mobs.message", placeholders);
        }
    }
    
    private boolean isWhitelisted(Entity entity, List<String> whitelist) {
        // Matches the EntityType constant name exactly, e.g. ZOMBIE, so config entries must use
        // that spelling and case.
        return whitelist.contains(entity.getType().name());
    }
    
    /**
     * Manual KillAll - removes hostile mobs only; respects clear.kill-mobs.enabled
     */
    public int performManualKillAll() {
        // The auto-killall type flags do not apply here; only this switch and the hostile-only
        // filter do.
        if (!plugin.getConfig().getBoolean("clear.kill-mobs.enabled", true)) {
            return 0;
        }
        
        int totalKilled = 0;
        List<String> whitelist = plugin.getConfig().getStringList("killall.whitelist");
        
        for (World world : Bukkit.getWorlds()) {
            List<Entity> entities = List.copyOf(world.getEntities());
            
            for (Entity entity : entities) {
                if (shouldSkipEntity(entity)) continue;
                // Unlike the auto pass, passive animals and dropped items are never removed here.
                if (!(entity instanceof Monster)) continue; // ONLY hostile for manual
                
                // Extra protection for manual KillAll
                if (entity instanceof EnderDragon || 
                    entity instanceof Wither ||
                    entity instanceof Warden ||
                    entity instanceof ElderGuardian ||
                    entity instanceof Ravager ||
                    entity instanceof Evoker) {
                    continue;
                }
                
                if (isWhitelisted(entity, whitelist)) continue;
                if (isProtectedEntity(entity)) continue;
                
                entity.remove();
                totalKilled++;
            }
        }
        
        if (totalKilled > 0) {
            // plugin.name affects only this log prefix.
            String pluginName = plugin.getConfig().getString("plugin.name", "BELVELIX Clear");
            plugin.getLogger().info("§c[" + pluginName + "] Manual KillAll: " + totalKilled + " hostile mobs removed");
        }
        
        return totalKilled;
    }
    
    /**
     * Only adds; nothing in this class removes interacted UUIDs.
     */
    public void markMobAsInteracted(UUID mobId) {
        interactedMobs.add(mobId);
    }
    
    public int getProtectedMobCount() {
        // A UUID present in both sets counts twice.
        return protectedMobs.size() + interactedMobs.size();
    }
    
    public ServerBaseline getBaseline() {
        // Delegates to the plugin's getAutoScheduler; this class holds no baseline itself.
        return plugin.getAutoScheduler().getBaseline();
    }
}
