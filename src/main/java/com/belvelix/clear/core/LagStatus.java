/*
 * Lag levels; only CRITICAL sets off LagClearMonitor's automatic clear.
 */
package com.belvelix.clear.core;

public enum LagStatus {
    HEALTHY,
    WARNING,
    CRITICAL
}
