/*
 * Runs garbage collection on a player's request and on a timer, and reports heap use in whole
 * megabytes. runGC checks a request in order: the gc.enabled switch, a per-player cooldown kept in
 * lastRun, a refusal when the JVM runs with -XX:+DisableExplicitGC, and, for a soft run, the
 * gc.threshold heap percentage. Only a request that passes every check records its time and
 * collects. A soft run collects once on the calling thread and returns the freed amount at once. A
 * forced run collects several times on an async task and tells the player later through
 * MessageManager. The constructor starts the timer that calls checkAutoGC once a minute.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Garbage collection for players (soft or force, with a cooldown) and auto GC
 */
public class GCManager {

    private static final long MB = 1024L * 1024L;
    /**
     * 1200 ticks is one minute at 20 ticks per second; it is both the first delay and the period
     * of the auto-GC timer.
     */
    private static final long AUTO_GC_CHECK_TICKS = 20L * 60;
    private static final int FORCE_GC_PASSES = 3;

    private final BELVELIXClear plugin;
    /**
     * Maps a player UUID to the time in milliseconds of their last GC that actually ran; a refused
     * request leaves its entry unchanged, so the refusal does not restart the cooldown.
     */
    private final Map<UUID, Long> lastRun = new ConcurrentHashMap<>();

    public GCManager(BELVELIXClear plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkAutoGC, AUTO_GC_CHECK_TICKS, AUTO_GC_CHECK_TICKS);
    }

    /**
     * Run a GC for a player
     * @param force true: several passes off the main thread, the player is told when they end
     */
    public GCResult runGC(Player player, boolean force) {
        if (!plugin.getConfig().getBoolean("gc.enabled", true)) {
            return new GCResult(false, "disabled", 0, 0, 0, 0);
        }

        long now = System.currentTimeMillis();
        long cooldownMillis = plugin.getConfig().getInt("gc.cooldown", 60) * 1000L;
        Long last = lastRun.get(player.getUniqueId());
        if (last != null && now - last < cooldownMillis) {
            // Rounds the time left up to whole seconds: with a 60 s cooldown and 59,001 ms passed,
            // (60000 - 59001 + 999) / 1000 = 1 rather than 0.
            return new GCResult(false, "cooldown", 0, 0, 0, (cooldownMillis - (now - last) + 999) / 1000);
        }

        // With this flag set, System.gc() does nothing, so the request is refused before any
        // cooldown is recorded.
        if (ManagementFactory.getRuntimeMXBean().getInputArguments().contains("-XX:+DisableExplicitGC")) {
            return new GCResult(false, "unsupported", 0, 0, 0, 0);
        }

        MemoryInfo memory = getMemoryInfo();
        // A soft request below the threshold only reports figures: 3000 MB used of 4096 MB is
        // about 73.2%, under the default 80, so nothing is collected and no cooldown starts.
        if (!force && memory.getPercent() < plugin.getConfig().getInt("gc.threshold", 80)) {
            return new GCResult(true, "stats_only", memory.getUsed(), memory.getMax(), 0, 0);
        }

        // The cooldown is recorded before collecting, so a forced run that is still in progress
        // already counts against the player.
        lastRun.put(player.getUniqueId(), now);
        if (force) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                long freed = collect(FORCE_GC_PASSES);
                // Returns to the main thread to message the player once the passes are done.
                Bukkit.getScheduler().runTask(plugin, () -> sendForceResult(player, freed));
            });
            // These figures are from before collecting; the freed amount reaches the player only
            // later, through sendForceResult.
            return new GCResult(true, "running", memory.getUsed(), memory.getMax(), 0, 0);
        }

        long freed = collect(1);
        MemoryInfo after = getMemoryInfo();
        return new GCResult(true, freed > 0 ? "completed" : "no_memory_freed", after.getUsed(), after.getMax(), freed, 0);
    }

    private void sendForceResult(Player player, long freed) {
        Map<String, String> placeholders = new HashMap<>();
        if (freed > 0) {
            placeholders.put("%freed%", String.valueOf(freed));
            plugin.getMessageManager().sendMessage(player, "gc.completed", placeholders);
        } else {
            // When nothing was freed, current heap use is shown instead, so the player still sees
            // a figure.
            MemoryInfo memory = getMemoryInfo();
            placeholders.put("%used%", String.valueOf(memory.getUsed()));
            placeholders.put("%max%", String.valueOf(memory.getMax()));
            plugin.getMessageManager().sendMessage(player, "gc.no_memory_freed", placeholders);
        }
    }

    private void checkAutoGC() {
        if (!plugin.getConfig().getBoolean("gc.auto-gc")) {
            return;
        }
        MemoryInfo memory = getMemoryInfo();
        if (memory.getPercent() >= plugin.getConfig().getInt("gc.threshold", 80)) {
            // The percentage logged below is the one read before collecting.
            long freed = collect(1);
            plugin.getLogger().info("[BELVELIX Clear] Auto GC at " + String.format("%.1f%%", memory.getPercent())
                    + " heap use: " + freed + "MB freed");
        }
    }

    /**
     * @return MB freed by the given number of GC passes
     */
    private long collect(int passes) {
        long before = usedBytes();
        for (int i = 0; i < passes; i++) {
            System.gc();
        }
        // Clamped at zero because the heap can grow between the two readings; the byte difference
        // is floored to whole MB, so 900 KB freed reports 0.
        return Math.max(0, before - usedBytes()) / MB;
    }

    private static long usedBytes() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public MemoryInfo getMemoryInfo() {
        // Integer division floors both figures to whole MB.
        return new MemoryInfo(usedBytes() / MB, Runtime.getRuntime().maxMemory() / MB);
    }

    /**
     * Outcome of runGC: reason is one of disabled, cooldown, unsupported, stats_only, running,
     * completed or no_memory_freed, and success is false only for the first three.
     */
    public static class GCResult {
        private final boolean success;
        private final String reason;
        private final long usedMB;
        private final long maxMB;
        private final long freedMB;
        private final long remainingCooldown;

        public GCResult(boolean success, String reason, long usedMB, long maxMB, long freedMB, long remainingCooldown) {
            this.success = success;
            this.reason = reason;
            this.usedMB = usedMB;
            this.maxMB = maxMB;
            this.freedMB = freedMB;
            this.remainingCooldown = remainingCooldown;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getReason() {
            return reason;
        }

        public long getUsedMB() {
            return usedMB;
        }

        public long getMaxMB() {
            return maxMB;
        }

        public long getFreedMB() {
            return freedMB;
        }

        /**
         * @return seconds left before the player may run GC again
         */
        public long getRemainingCooldown() {
            return remainingCooldown;
        }
    }

    public static class MemoryInfo {
        private final long used;
        private final long max;

        public MemoryInfo(long used, long max) {
            this.used = used;
            this.max = max;
        }

        public long getUsed() {
            return used;
        }

        public long getMax() {
            return max;
        }

        public double getPercent() {
            // A max of 0 gives 0 percent instead of dividing by zero; 512 used of 2048 gives 25.0.
            return max > 0 ? used * 100.0 / max : 0;
        }
    }
}
