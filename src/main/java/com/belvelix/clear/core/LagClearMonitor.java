/*
 * Polls PerformanceMonitor's lag status on a timer. Whenever the status reads CRITICAL, it removes
 * every dropped item through EntityClearer, marks the entity count stale and announces the count
 * to all players. start schedules only when lag-clear.enabled is true, and restart cancels the old
 * timer first so two never run at once.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Clears at once when the server lags critically
 */
public class LagClearMonitor {

    private final BELVELIXClear plugin;
    private BukkitTask task;

    public LagClearMonitor(BELVELIXClear plugin) {
        this.plugin = plugin;
        start();
    }

    private void start() {
        if (!plugin.getConfig().getBoolean("lag-clear.enabled", true)) {
            return;
        }
        // check-interval is in seconds; the default 10 gives a 200-tick period.
        long intervalTicks = 20L * plugin.getConfig().getInt("lag-clear.check-interval", 10);
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::check, intervalTicks, intervalTicks);
    }

    private void check() {
        if (plugin.getPerformanceMonitor().getLagStatus() != LagStatus.CRITICAL) {
            return;
        }
        int cleared = plugin.getEntityClearer().clearAllEntities();
        plugin.getPerformanceMonitor().invalidateEntityCount();

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%count%", String.valueOf(cleared));
        plugin.getMessageManager().broadcast("clear.completed", placeholders);
        plugin.getLogger().warning("[BELVELIX Clear] Critical lag - cleared " + cleared + " entities");
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void restart() {
        stop();
        start();
    }
}
