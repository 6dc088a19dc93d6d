/*
 * Takes the plugin at construction and keeps no state or behaviour.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

public class ItemClearer {

    public ItemClearer(BELVELIXClear plugin) {
    }
}
