/*
 * Accepts the plugin at construction and keeps no fields or behaviour.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

public class OptimizationEngine {

    public OptimizationEngine(BELVELIXClear plugin) {
    }
}
