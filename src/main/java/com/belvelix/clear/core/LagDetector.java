/*
 * Takes the plugin at construction and holds no state or behaviour.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

public class LagDetector {

    public LagDetector(BELVELIXClear plugin) {
    }
}
