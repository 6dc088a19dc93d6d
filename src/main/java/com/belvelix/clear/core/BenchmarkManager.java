/*
 * Samples the performance monitor's TPS and MSPT about once a second for ten runs on the server
 * scheduler, then sends the caller a single colour-coded report. The report covers averaged tick
 * rate, JVM heap, entity counts by category and by world, host CPU and RAM, selected config
 * switches and a combined 0–100 score. startBenchmark owns the sampling task, and
 * generateBenchmark builds the text through the threshold helpers. The running flag allows only
 * one benchmark per manager at a time.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

/**
 * Benchmark Manager - Server Performance Analysis
 * Measures and reports server performance metrics
 */
public class BenchmarkManager {
    
    private final BELVELIXClear plugin;
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * This flag is set when sampling starts and cleared only inside the task's final run, so it
     * stays true until that tenth run completes.
     */
    private boolean running = false;
    
    public BenchmarkManager(BELVELIXClear plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Start server benchmark and generate detailed report
     */
    public void startBenchmark(CommandSender sender) {
        if (running) {
            sender.sendMessage("§e⏳ Benchmark is already running. Please wait...");
            return;
        }
        
        running = true;
        sender.sendMessage("§6§l[BELVELIX] §e⏳ Scanning server for §b10 seconds§e... Please wait.");
        
        // Single-element arrays let the anonymous Runnable update these totals, since captured
        // locals must be effectively final.
        int[] samples = {0};
        double[] tpsSum = {0};
        double[] msptSum = {0};
        
        // The task id stays -1 until runTaskTimer returns; the 20-tick initial delay means it is
        // assigned before the first run reads it to cancel.
        int[] taskId = {-1};
        
        // A 20-tick delay and a 20-tick period give one run per second at a normal 20 TPS, so the
        // ten runs take longer when the server lags.
        taskId[0] = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int tick = 0;
            
            @Override
            public void run() {
                ServerMetrics m = plugin.getPerformanceMonitor().getLastMetrics();
                // Runs with no metrics yet are not counted, so the averages cover only the runs
                // that actually produced a sample.
                if (m != null) {
                    tpsSum[0] += m.getTps();
                    msptSum[0] += m.getMspt();
                    samples[0]++;
                }
                
                tick++;
                // The task cancels itself on its tenth run. For example, 8 usable samples with a
                // TPS sum of 156 average to 19.5.
                if (tick >= 10) {
                    Bukkit.getScheduler().cancelTask(taskId[0]);
                    
                    // With zero samples, both averages become 0 rather than dividing by zero,
                    // which reports TPS as "Poor".
                    double avgTps = samples[0] > 0 ? tpsSum[0] / samples[0] : 0;
                    double avgMspt = samples[0] > 0 ? msptSum[0] / samples[0] : 0;
                    
                    String report = generateBenchmark(avgTps, avgMspt);
                    sender.sendMessage(report);
                    running = false;
                }
            }
        }, 20L, 20L).getTaskId();
    }
    
    /**
     * Generate complete benchmark report
     */
    private String generateBenchmark(double avgTps, double avgMspt) {
        StringBuilder report = new StringBuilder();
        
        // Header
        report.append("§6§l╔══════════════════════════════════════╗\n");
        report.append("§6§l║  §e§lBELVELIX CLEAR - BENCHMARK REPORT  §6§l║\n");
        report.append("§6§l╚══════════════════════════════════════╝\n\n");
        
        // Server Performance
        report.append("§b§l▶ SERVER PERFORMANCE\n");
        // The "#.##" format keeps at most two decimals and drops trailing zeros, so 20.0 prints as
        // "20" and 19.456 prints as "19.46".
        report.append("§7  Avg TPS: §f").append(df.format(avgTps)).append(" §7/ 20.0\n");
        report.append("§7  Avg MSPT: §f").append(df.format(avgMspt)).append("ms\n");
        report.append("§7  Status: ").append(getTPSColor(avgTps)).append(getTPSStatus(avgTps)).append("\n");
        report.append("\n");
        
        // Memory Usage
        report.append("§d§l▶ MEMORY USAGE\n");
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free heap. Each value is divided by 1048576 to get whole
        // mebibytes, with the remainder truncated.
        long usedMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxMB = runtime.maxMemory() / 1048576L;
        long freeMB = runtime.freeMemory() / 1048576L;
        // Usage is measured against the maximum heap, not the currently allocated heap; 3072 MB
        // used of 8192 MB gives 37.5%.
        double usagePercent = ((double) usedMB / maxMB) * 100;
        
        report.append("§7  Used: §f").append(usedMB).append("MB §7/ §f").append(maxMB).append("MB\n");
        report.append("§7  Free: §f").append(freeMB).append("MB\n");
        report.append("§7  Usage: ").append(getMemoryColor(usagePercent)).append(df.format(usagePercent)).append("%\n");
        report.append("\n");
        
        // Entities
        report.append("§a§l▶ ENTITY STATISTICS\n");
        int totalEntities = 0;
        int totalItems = 0;
        int totalMobs = 0;
        int totalHostile = 0;
        int totalPassive = 0;
        int totalPlayers = Bukkit.getOnlinePlayers().size();
        
        for (World world : Bukkit.getWorlds()) {
            // Categories overlap, so one entity can raise several counters; a Monster, for
            // example, also counts as a LivingEntity.
            for (Entity entity : world.getEntities()) {
                totalEntities++;
                if (entity instanceof Item) totalItems++;
                if (entity instanceof Monster) totalHostile++;
                if (entity instanceof Animals) totalPassive++;
                if (entity instanceof LivingEntity && 
                    !(entity instanceof Player)) totalMobs++;
            }
        }
        
        report.append("§7  Total Entities: §f").append(totalEntities).append("\n");
        report.append("§7  Dropped Items: §f").append(totalItems).append("\n");
        report.append("§7  Hostile Mobs: §f").append(totalHostile).append("\n");
        report.append("§7  Passive Mobs: §f").append(totalPassive).append("\n");
        report.append("§7  Players Online: §f").append(totalPlayers).append("\n");
        report.append("\n");
        
        // Worlds
        report.append("§e§l▶ WORLD STATISTICS\n");
        // This second pass over all worlds repeats the entity lookup to give per-world figures
        // alongside each world's loaded chunk count.
        for (World world : Bukkit.getWorlds()) {
            int chunks = world.getLoadedChunks().length;
            int entities = world.getEntities().size();
            report.append("§7  ").append(world.getName()).append(":\n");
            report.append("§7    Chunks: §f").append(chunks).append("\n");
            report.append("§7    Entities: §f").append(entities).append("\n");
        }
        report.append("\n");
        
        // System Info
        report.append("§c§l▶ SYSTEM INFORMATION\n");
        OperatingSystemMXBean osBean = 
            ManagementFactory.getOperatingSystemMXBean();
        
        // CPU name from the PROCESSOR_IDENTIFIER environment variable
        String cpuName = System.getenv("PROCESSOR_IDENTIFIER");
        // The environment variable is often unset outside Windows, so the report falls back to a
        // fixed label.
        if (cpuName == null) cpuName = "Unknown CPU";
        report.append("§7  CPU: §f").append(cpuName).append("\n");
        report.append("§7  CPU Cores: §f").append(osBean.getAvailableProcessors()).append("\n");
        
        // CPU load and system RAM need com.sun.management, which may not be available
        if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean sunOsBean = 
                (com.sun.management.OperatingSystemMXBean) osBean;
            // getProcessCpuLoad returns a fraction from 0 to 1, or a negative value when
            // unavailable; the check below skips the line in that case.
            double cpuLoad = sunOsBean.getProcessCpuLoad() * 100;
            if (cpuLoad >= 0) {
                report.append("§7  CPU Usage: ").append(getCPUColor(cpuLoad)).append(df.format(cpuLoad)).append("%\n");
            }
            
            long totalRAM = sunOsBean.getTotalPhysicalMemorySize() / 1048576L;
            long freeRAM = sunOsBean.getFreePhysicalMemorySize() / 1048576L;
            long usedRAM = totalRAM - freeRAM;
            // For example, 16384 MB total and 4096 MB free give 12288 MB used, which is 75% and
            // shows in yellow.
            double ramPercent = ((double) usedRAM / totalRAM) * 100;
            report.append("§7  System RAM: §f").append(usedRAM).append("MB §7/ §f").append(totalRAM).append("MB\n");
            report.append("§7  RAM Usage: ").append(getMemoryColor(ramPercent)).append(df.format(ramPercent)).append("%\n");
        }
        
        report.append("§7  OS: §f").append(osBean.getName()).append(" ").append(osBean.getVersion()).append("\n");
        report.append("§7  Java: §f").append(System.getProperty("java.version")).append("\n");
        report.append("\n");
        
        // Plugin Statistics
        report.append("§3§l▶ PLUGIN STATUS\n");
        // getBoolean without a default returns the configured default for the key if one exists,
        // otherwise false.
        report.append("§7  Auto-Clear: ").append(plugin.getConfig().getBoolean("auto-clear.enabled") ? "§aEnabled" : "§cDisabled").append("\n");
        report.append("§7  TPS-Based: ").append(plugin.getConfig().getBoolean("auto-clear.tps-based") ? "§aEnabled" : "§cDisabled").append("\n");
        report.append("§7  Warnings: ").append(plugin.getConfig().getBoolean("warnings.enabled") ? "§aEnabled" : "§cDisabled").append("\n");
        report.append("§7  Kill Mobs: ").append(plugin.getConfig().getBoolean("clear.kill-mobs.enabled") ? "§aEnabled" : "§cDisabled").append("\n");
        report.append("§7  GC System: ").append(plugin.getConfig().getBoolean("gc.enabled") ? "§aEnabled" : "§cDisabled").append("\n");
        report.append("\n");
        
        // AI Protection
        report.append("§5§l▶ AI PROTECTION\n");
        int protectedCount = plugin.getAutoClearScheduler().getProtectedMobCount();
        report.append("§7  Protected Mobs: §f").append(protectedCount).append("\n");
        report.append("§7  Named Protection: ").append(plugin.getConfig().getBoolean("clear.protect.named") ? "§aActive" : "§cInactive").append("\n");
        report.append("§7  Tamed Protection: ").append(plugin.getConfig().getBoolean("clear.protect.tamed") ? "§aActive" : "§cInactive").append("\n");
        report.append("§7  Baby Protection: ").append(plugin.getConfig().getBoolean("clear.protect.bred") ? "§aActive" : "§cInactive").append("\n");
        report.append("\n");
        
        // Performance Score
        report.append("§6§l▶ PERFORMANCE SCORE\n");
        // The score uses the heap percentage, not system RAM, and the grand entity total from the
        // first pass.
        int score = calculatePerformanceScore(avgTps, usagePercent, totalEntities);
        report.append("§7  Overall Score: ").append(getScoreColor(score)).append(score).append("§7/100\n");
        report.append("§7  Rating: ").append(getScoreColor(score)).append(getScoreRating(score)).append("\n");
        
        report.append("\n§6§l══════════════════════════════════════\n");
        
        return report.toString();
    }
    
    /**
     * Get TPS color based on value
     */
    private String getTPSColor(double tps) {
        // Bands are checked from the top down and the first match wins, so 19.5 and above is green
        // and anything below 15 is red.
        if (tps >= 19.5) return "§a";
        if (tps >= 18) return "§e";
        if (tps >= 15) return "§6";
        return "§c";
    }
    
    /**
     * Get TPS status text
     */
    private String getTPSStatus(double tps) {
        if (tps >= 19.5) return "Excellent";
        if (tps >= 18) return "Good";
        if (tps >= 15) return "Fair";
        return "Poor";
    }
    
    /**
     * Get memory usage color
     */
    private String getMemoryColor(double percent) {
        // The same bands colour both heap usage and system RAM usage.
        if (percent < 60) return "§a";
        if (percent < 80) return "§e";
        return "§c";
    }
    
    /**
     * Get CPU usage color
     */
    private String getCPUColor(double percent) {
        if (percent < 50) return "§a";
        if (percent < 75) return "§e";
        return "§c";
    }
    
    /**
     * Calculate overall performance score (0-100)
     */
    private int calculatePerformanceScore(double tps, double memoryPercent, int entities) {
        int score = 100;
        
        // TPS penalty
        if (tps < 20) {
            // Each TPS point below 20 costs 4 points, truncated toward zero; 18.3 gives 1.7 × 4 =
            // 6.8, so 6 points are deducted.
            score -= (int)((20 - tps) * 4);
        }
        
        // Memory penalty
        if (memoryPercent > 80) {
            // Each percent of heap above 80 costs 1.5 points, truncated; 90% deducts 15.
            score -= (int)((memoryPercent - 80) * 1.5);
        }
        
        // Entity penalty
        if (entities > 1000) {
            // Integer division costs one point per full 100 entities above 1000, capped at 30;
            // 2550 entities deduct 15, and 4000 or more deduct the full 30.
            score -= Math.min(30, (entities - 1000) / 100);
        }
        
        // The TPS and memory penalties are uncapped and can push the score below zero, so it is
        // clamped to 0–100. Combined example: TPS 18.3, heap 90% and 2550 entities give 100 − 6 −
        // 15 − 15 = 64.
        return Math.max(0, Math.min(100, score));
    }
    
    /**
     * Get score color
     */
    private String getScoreColor(int score) {
        if (score >= 80) return "§a";
        if (score >= 60) return "§e";
        if (score >= 40) return "§6";
        return "§c";
    }
    
    /**
     * Get score rating text
     */
    private String getScoreRating(int score) {
        // Rating bands are finer than the colour bands. A score of 64 shows in yellow with "Fair",
        // while 75 shows in yellow with "Good".
        if (score >= 90) return "Outstanding";
        if (score >= 80) return "Excellent";
        if (score >= 70) return "Good";
        if (score >= 60) return "Fair";
        if (score >= 40) return "Poor";
        return "Critical";
    }
}
