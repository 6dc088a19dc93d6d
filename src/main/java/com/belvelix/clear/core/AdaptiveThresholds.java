/*
 * Decides whether current server metrics have degraded enough against a learned baseline to
 * recommend optimization, and gives a message for the log. It answers false until the baseline
 * reports itself ready.
 */
package com.belvelix.clear.core;

public final class AdaptiveThresholds {

    private static final double TPS_DROP_THRESHOLD = 0.7;
    private static final double MSPT_RISE_THRESHOLD = 8.0;

    private final ServerBaseline baseline;

    public AdaptiveThresholds(ServerBaseline baseline) {
        if (baseline == null) {
            throw new IllegalArgumentException("ServerBaseline cannot be null");
        }
        this.baseline = baseline;
    }

    public boolean shouldOptimize(ServerMetrics metrics) {
        if (metrics == null || !baseline.isReady()) {
            return false;
        }
        
        try {
            // A positive drop means TPS is below the average; e.g. baseline 19.9 and current 19.0
            // give 0.9, which exceeds 0.7.
            double tpsDrop = baseline.getAvgTps() - metrics.getTps();
            double msptRise = metrics.getMspt() - baseline.getAvgMspt();

            // Either signal alone triggers; both comparisons are strict, so an MSPT rise of
            // exactly 8.0 does not.
            return tpsDrop > TPS_DROP_THRESHOLD || msptRise > MSPT_RISE_THRESHOLD;
        } catch (Exception e) {
            // Defensive programming - return false on error
            return false;
        }
    }

    public String reason(ServerMetrics metrics) {
        if (metrics == null) {
            return "Invalid metrics data";
        }
        return "TPS drop or MSPT spike detected vs server baseline";
    }
}
