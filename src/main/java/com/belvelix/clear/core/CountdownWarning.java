package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Countdown warning system for clear operations
 */
public class CountdownWarning {
    
    /**
     * Seconds that get a chat warning plus sound. The other seconds from 10 down (9 to 6) get a
     * title only.
     */
    private static final Set<Integer> WARN_SECONDS = new HashSet<>(
        Arrays.asList(30, 15, 10, 5, 4, 3, 2, 1)
    );     
    private final BELVELIXClear plugin;
    private final EntityClearer entityClearer;
    private BukkitTask task;
    
    public CountdownWarning(BELVELIXClear plugin) {
        this.plugin = plugin;
        this.entityClearer = new EntityClearer(plugin);
    }
    
    /**
     * Start countdown warning using config interval
     */
    public void startCountdown() {
        int intervalSeconds = plugin.getConfig().getInt("auto-clear.interval", 300);
        // Warns for half the interval, capped at 30, using integer division. Examples: 300 gives
        // 30, 40 gives 20, 1 gives 0, which clears on the first run.
        startCountdown(Math.min(30, intervalSeconds / 2));
    }

    
    /**
     * Start countdown warning
     * @param durationSeconds How many seconds to show warnings for
     */
    public void startCountdown(int durationSeconds) {
        // Restarting replaces any running countdown, so only one is ever active.
        if (task != null) {
            task.cancel();
        }
        
        final int[] secondsLeft = {durationSeconds};
        
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // With nobody online the count runs silently. The clear still happens on run
                // durationSeconds + 1, the same run as when players are present.
                if (Bukkit.getOnlinePlayers().isEmpty()) {
                    secondsLeft[0]--;
                    if (secondsLeft[0] < 0) {
                        cancel();
                        executeClear();
                    }
                    return;
                }

                int t = secondsLeft[0];
                
                if (t <= 0) {
                    cancel();
                    executeClear();
                    return;
                }
                
                // Only warn on specific seconds
                if (WARN_SECONDS.contains(t)) {
                    sendWarning(t);
                }
                // Title only on the remaining seconds of the last 10
                else if (t <= 10) {
                    sendTitleOnly(t);
                }
                
                secondsLeft[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
    }
    
    /**
     * Send warning message with timer only on specific seconds
     */
    private void sendWarning(int seconds) {
        // This switch silences chat and sound only. Titles from sendTitleOnly are sent regardless.
        if (!plugin.getConfig().getBoolean("warnings.enabled", true)) {
            return;
        }
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%time%", String.valueOf(seconds));
        
        // Get sound settings from config
        boolean soundEnabled = plugin.getConfig().getBoolean("countdown-sound.enabled", true);
        String soundName = plugin.getConfig().getString("countdown-sound.sound", "BLOCK_NOTE_BLOCK_PLING");
        float volume = (float) plugin.getConfig().getDouble("countdown-sound.volume", 1.0);
        float pitchNormal = (float) plugin.getConfig().getDouble("countdown-sound.pitch-normal", 1.0);
        float pitchUrgent = (float) plugin.getConfig().getDouble("countdown-sound.pitch-urgent", 1.5);
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Send warning message
            plugin.getMessageManager().sendMessage(player, "countdown.warning", placeholders);
            
            // Play sound
            if (soundEnabled) {
                try {
                    // valueOf throws on an unknown name. It is resolved and caught per player, so
                    // a bad name only drops the sound.
                    Sound sound = Sound.valueOf(soundName);
                    // Use higher pitch for urgent warnings (5 seconds or less)
                    float pitch = seconds <= 5 ? pitchUrgent : pitchNormal;
                    player.playSound(player.getLocation(), sound, volume, pitch);
                } catch (Exception e) {
                    // Silently ignore unknown sound names
                }
            }
        }
        
    }
    
    /**
     * Send title only without sound (for last 10 seconds)
     */
    private void sendTitleOnly(int seconds) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%time%", String.valueOf(seconds));
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            plugin.getMessageManager().sendTitleOnly(player, "countdown.warning", placeholders);
        }
    }
    
    /**
     * Execute the clear operation
     */
    private void executeClear() {
        try {
            // Auto KillAll - kill mobs first if enabled
            if (plugin.getConfig().getBoolean("auto-clear.auto-killall.enabled", true) &&
                plugin.getConfig().getBoolean("clear.kill-mobs.enabled", true)) {
                
                // Both flags default to true, so the kill runs unless either one is turned off.
                plugin.getAutoClearScheduler().performAutoKillAllInternal();
            }
            
            // Check if we should clear all entities instead of only old items
            boolean clearAll = plugin.getConfig().getBoolean("auto-clear.clear-items-on-timer-start", false);
            
            // Perform clear (after auto killall if enabled)
            int cleared = clearAll ? 
                entityClearer.clearAllEntities() : 
                entityClearer.clearOldItems();
            
            // Invalidate cached entity count
            plugin.getPerformanceMonitor().invalidateEntityCount();
            
            // Broadcast result
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("%count%", String.valueOf(cleared));
            
            for (Player player : Bukkit.getOnlinePlayers()) {
                plugin.getMessageManager().sendMessage(player, "clear.completed", placeholders);
                if (plugin.getConfig().getBoolean("warnings.sound", true)) {
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                }
            }
            
            plugin.getLogger().info("[BELVELIX Clear] Clear completed: " + cleared + " entities removed");
            
        } catch (Exception e) {
            // Any failure skips the completion broadcast and leaves only this log line.
            plugin.getLogger().severe("Failed to execute clear: " + e.getMessage());
        }
    }
}
