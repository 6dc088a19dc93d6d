/*
 * Keeps running averages of TPS and MSPT that start at 20 and 40, and reports ready once 60 valid
 * samples have been taken.
 */
package com.belvelix.clear.core;

public final class ServerBaseline {

    private static final int MIN_SAMPLES_FOR_READY = 60;
    private static final double DEFAULT_TPS = 20.0;
    private static final double DEFAULT_MSPT = 40.0;

    private double avgTps = DEFAULT_TPS;
    private double avgMspt = DEFAULT_MSPT;
    private int samples = 0;

    public void sample(double tps, double mspt) {
        // Zero or negative readings are dropped without counting as a sample.
        if (tps <= 0 || mspt <= 0) {
            return;
        }

        samples++;
        // For the first ten samples alpha is 1/n, which gives a plain mean (sample 1 replaces the
        // defaults outright). From then on it stays at 0.1, so sample 20 moves each average a
        // tenth of the way.
        final double alpha = Math.max(1.0 / samples, 0.1);

        avgTps = (avgTps * (1.0 - alpha)) + (tps * alpha);
        avgMspt = (avgMspt * (1.0 - alpha)) + (mspt * alpha);
    }

    public double getAvgTps() {
        return avgTps;
    }

    public double getAvgMspt() {
        return avgMspt;
    }

    public boolean isReady() {
        return samples >= MIN_SAMPLES_FOR_READY;
    }
}
