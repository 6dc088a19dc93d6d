/*
 * Samples the latest server metrics on a fixed timer into a ServerBaseline and logs a warning
 * whenever AdaptiveThresholds judges them degraded against that baseline. The timer starts in the
 * constructor and reads plugin.getPerformanceMonitor() on every run, and stop cancels it; no
 * optimization is performed here.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AutoOptimizationScheduler {

    /**
     * 20 ticks, about one second at full speed, used as both the initial delay and the period.
     */
    private static final long TICK_INTERVAL = 20L;

    private final BELVELIXClear plugin;
    private final ServerBaseline baseline;
    private final AdaptiveThresholds thresholds;

    private BukkitTask task;

    public AutoOptimizationScheduler(BELVELIXClear plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        this.plugin = plugin;
        this.baseline = new ServerBaseline();
        this.thresholds = new AdaptiveThresholds(baseline);
        start();
    }

    private void start() {
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };

        this.task = runnable.runTaskTimer(plugin, TICK_INTERVAL, TICK_INTERVAL);
    }

    private void tick() {
        ServerMetrics metrics = plugin.getPerformanceMonitor().getLastMetrics();

        // ensure metrics are valid before use
        if (metrics == null) {
            // Ticks before the monitor has any metrics neither sample nor warn.
            return;
        }

        // Every non-null reading is fed to the baseline, unhealthy ones included.
        baseline.sample(metrics.getTps(), metrics.getMspt());

        // Check if any optimization is needed
        boolean shouldOptimize = thresholds.shouldOptimize(metrics);

        // Only warn if unhealthy
        if (shouldOptimize) {
            // Logs on every run while the condition holds, so a sustained spike warns about once
            // per second.
            plugin.getLogger().warning(
                    "[BELVELIXClear] Optimization recommended: " + thresholds.reason(metrics)
            );
        }
    }

    public ServerBaseline getBaseline() {
        return baseline;
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
