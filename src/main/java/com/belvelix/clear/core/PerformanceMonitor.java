/*
 * Samples server TPS and average tick time on an async timer that the constructor starts, and
 * publishes each sample as a new ServerMetrics snapshot for getLastMetrics and getLagStatus to
 * read. Counting entities needs the main thread, so only every twentieth collection hands off to a
 * main-thread task that recounts and publishes. The other cycles reuse the cached count. Call stop
 * to cancel the timer.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;

public class PerformanceMonitor {

    private final BELVELIXClear plugin;
    private volatile ServerMetrics lastMetrics;
    private volatile int cachedEntityCount = 0;
    private BukkitTask task;

    // Entity sayımını sadece her 20 collect'ta bir yap (performans için)
    private int collectCycle = 0;
    private static final int ENTITY_COUNT_INTERVAL = 20;

    public PerformanceMonitor(BELVELIXClear plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        this.plugin = plugin;
        // Seeds a snapshot so readers never see null. With 50 MSPT, getLagStatus reports WARNING
        // until the first collect replaces it, because 50 exceeds 45.
        this.lastMetrics = new ServerMetrics(20.0, 50.0, 0);
        start();
    }

    private void start() {
        // 1 saniye gecikme ile başla, 5 saniyede bir güncelle
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::collect, 20L, 100L);
    }

    private void collect() {
        try {
            double[] tpsArray = Bukkit.getServer().getTPS();
            // The first TPS element is clamped, so a reading such as 20.3 is stored as 20.0.
            double tps = Math.min(20.0, tpsArray[0]);
            double mspt = Bukkit.getServer().getAverageTickTime();

            collectCycle++;
            // Because invalidateEntityCount sets the counter to 20, the next increment gives 21,
            // which still passes this >= check.
            if (collectCycle >= ENTITY_COUNT_INTERVAL) {
                collectCycle = 0;
                // Entity saymak main thread gerektirir - sadece seyrek yap
                Bukkit.getScheduler().runTask(plugin, () -> {
                    cachedEntityCount = countEntities();
                    // In this branch the new snapshot appears only when the main-thread task runs.
                    // It carries the tps and mspt captured earlier on the async thread.
                    lastMetrics = new ServerMetrics(tps, mspt, cachedEntityCount);
                });
            } else {
                // Entity count'u cache'den al
                lastMetrics = new ServerMetrics(tps, mspt, cachedEntityCount);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error collecting metrics: " + e.getMessage());
        }
    }

    /**
     * Entity cache'ini bir sonraki collect'te yeniler.
     */
    public void invalidateEntityCount() {
        this.collectCycle = ENTITY_COUNT_INTERVAL; // Sonraki metrics toplamasında count yapılacak
    }

    private int countEntities() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            count += world.getEntities().size();
        }
        return count;
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
    }

    public ServerMetrics getLastMetrics() {
        return lastMetrics;
    }

    public LagStatus getLagStatus() {
        // CRITICAL is checked first, so 56 MSPT is CRITICAL at any TPS, while 50 MSPT at 19 TPS is
        // WARNING.
        if (lastMetrics.getMspt() > 55 || lastMetrics.getTps() < 16) {
            return LagStatus.CRITICAL;
        } else if (lastMetrics.getMspt() > 45 || lastMetrics.getTps() < 18) {
            return LagStatus.WARNING;
        }
        return LagStatus.HEALTHY;
    }
}
