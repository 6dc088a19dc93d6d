/*
 * Builds a colour-coded chat report from PerformanceMonitor's metrics and lag status, current JVM
 * heap use, per-world entity and loaded-chunk counts, and the loaded chunks with the most entities
 * across all worlds. It returns a single notice instead when diagnostics are turned off.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;

/**
 * Lag analysis report: server health now, and the chunks that hold the most entities
 */
public class LagDiagnostics {

    private static final int TOP_CHUNKS = 5;

    private final BELVELIXClear plugin;

    public LagDiagnostics(BELVELIXClear plugin) {
        this.plugin = plugin;
    }

    public String generateReport() {
        if (!plugin.getConfigManager().diagnosticsEnabled()) {
            return "§cLag diagnostics are disabled (diagnostics.enabled in config.yml).";
        }

        ServerMetrics metrics = plugin.getPerformanceMonitor().getLastMetrics();
        LagStatus status = plugin.getPerformanceMonitor().getLagStatus();
        Runtime runtime = Runtime.getRuntime();
        // 1048576 is 1024 * 1024, so heap is shown in whole MB, floored.
        long usedMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxMB = runtime.maxMemory() / 1048576L;

        StringBuilder report = new StringBuilder("§6=== BELVELIX Clear Lag Report ===\n");
        report.append("§eTPS: §f").append(String.format("%.2f", metrics.getTps()))
              .append(" §eMSPT: §f").append(String.format("%.2f", metrics.getMspt()))
              .append(" §eStatus: §f").append(status.name()).append("\n");
        report.append("§eMemory: §f").append(usedMB).append("MB / ").append(maxMB).append("MB\n");

        List<Chunk> chunks = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            Chunk[] loaded = world.getLoadedChunks();
            report.append("§e").append(world.getName()).append(": §f").append(world.getEntities().size())
                  .append(" entities, ").append(loaded.length).append(" chunks\n");
            // Chunks from every world go into one list, so the top five are ranked server-wide
            // rather than per world.
            chunks.addAll(List.of(loaded));
        }

        // Sorts descending by entity count; the count is read again when each chunk is printed.
        chunks.sort(Comparator.comparingInt((Chunk chunk) -> chunk.getEntities().length).reversed());
        report.append("§6Likely causes (most entities per chunk):");
        // min covers a server with fewer than five loaded chunks; with none loaded, only the
        // heading is printed.
        for (Chunk chunk : chunks.subList(0, Math.min(TOP_CHUNKS, chunks.size()))) {
            report.append("\n§7 ").append(chunk.getWorld().getName()).append(" chunk (").append(chunk.getX())
                  .append(", ").append(chunk.getZ()).append("): §f").append(chunk.getEntities().length).append(" entities");
        }
        return report.toString();
    }
}
