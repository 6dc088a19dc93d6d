/*
 * Reads the plugin's clearing, optimization and diagnostics settings from the Bukkit config. Each
 * getter passes a key and a default that applies when the key is absent, and the constructor
 * writes the default config first.
 */
package com.belvelix.clear.config;

import com.belvelix.clear.BELVELIXClear;

public class ConfigManager {
    
    private final BELVELIXClear plugin;
    
    public ConfigManager(BELVELIXClear plugin) {
        this.plugin = plugin;
        // Writes the default config.yml only when none exists, so an edited file is kept as is.
        plugin.saveDefaultConfig();
    }
    
    public boolean isOptimizationEnabled() {
        // This getter and the next two log any failure and return the lookup's own default, so a
        // failed read behaves like a missing key; the last three getters let exceptions propagate.
        try {
            return plugin.getConfig().getBoolean("optimization.enabled", true);
        } catch (Exception e) {
            plugin.getLogger().warning("Error reading optimization.enabled config: " + e.getMessage());
            return true; // Default fallback
        }
    }
    
    public boolean diagnosticsEnabled() {
        try {
            return plugin.getConfig().getBoolean("diagnostics.enabled", true);
        } catch (Exception e) {
            plugin.getLogger().warning("Error reading diagnostics.enabled config: " + e.getMessage());
            return true; // Default fallback
        }
    }
    
    public int maxItemsPerClear() {
        try {
            return plugin.getConfig().getInt("clear.items.max", 500);
        } catch (Exception e) {
            plugin.getLogger().warning("Error reading clear.items.max config: " + e.getMessage());
            return 500; // Default fallback
        }
    }
    
    public int clearRadius() {
        return plugin.getConfig().getInt("clear.radius", 48);
    }
    
    public boolean protectNamedEntities() {
        return plugin.getConfig().getBoolean("clear.protect.named", true);
    }
    
    public boolean protectPlayersNearby() {
        return plugin.getConfig().getBoolean("clear.protect.player-near", true);
    }
}
