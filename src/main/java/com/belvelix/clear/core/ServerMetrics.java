/*
 * Immutable snapshot of TPS, milliseconds per tick and total entity count, which
 * PerformanceMonitor builds fresh on every update.
 */
package com.belvelix.clear.core;

public final class ServerMetrics {

    private final double tps;
    private final double mspt;
    private final int totalEntities;

    public ServerMetrics(double tps, double mspt, int totalEntities) {
        this.tps = tps;
        this.mspt = mspt;
        this.totalEntities = totalEntities;
    }

    public double getTps() {
        return tps;
    }

    public double getMspt() {
        return mspt;
    }

    public int getTotalEntities() {
        return totalEntities;
    }
}
