/*
 * Handles every /psgopclear subcommand and its tab completion for a Bukkit plugin. A call first
 * passes a general permission check and a license check. It is then routed by its first argument
 * to a handler. Most handlers check their own permission node and then either print data taken
 * from the plugin's monitors or act on the worlds. The actions are removing entities, running
 * garbage collection, starting a countdown clear and reloading settings. All shared state lives in
 * the plugin object. Each handler reads it fresh through getters, so the class keeps no state
 * between calls beyond its two final fields.
 */
package com.belvelix.clear.commands;

import com.belvelix.clear.BELVELIXClear;
import com.belvelix.clear.core.CountdownWarning;
import com.belvelix.clear.core.GCManager;
import com.belvelix.clear.core.ItemClearer;
import com.belvelix.clear.core.LagStatus;
import com.belvelix.clear.core.ServerBaseline;
import com.belvelix.clear.core.ServerMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ElderGuardian;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Wither;

/**
 * Registered as both the executor and the tab completer, so the subcommand names it suggests
 * should match the switch cases in executeCommand.
 */
public class BELVELIXClearCommand implements CommandExecutor, TabCompleter {

    private final BELVELIXClear plugin;
    private final ItemClearer itemClearer;

    public BELVELIXClearCommand(BELVELIXClear plugin) {
        this.plugin = plugin;
        this.itemClearer = new ItemClearer(plugin);
    }

    /**
     * Every path returns true, including the permission and license failures, so Bukkit never
     * prints the command's built-in usage text; each failure sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!hasPermission(sender)) return true;
        if (!isLicenseValid(sender)) return true;

        // A bare /psgopclear with no arguments shows the help rather than indexing args[0], which
        // would throw on an empty array.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        return executeCommand(sender, args);
    }

    private boolean hasPermission(CommandSender sender) {
        if (!sender.hasPermission("psgopclear.use")) {
            sender.sendMessage("§c❌ You don't have permission to use this command!");
            return false;
        }
        return true;
    }

    private boolean isLicenseValid(CommandSender sender) {
        if (!plugin.getLicenseValidator().isLicenseValid()) {
            sender.sendMessage("§c❌ Plugin license invalid - Contact examplesupport");
            return false;
        }
        return true;
    }

    /**
     * Lowercases with Locale.ROOT so that "STATUS" and "Status" match the same case regardless of
     * the server's default locale. "clear" and "now" fall through to one handler, and any unknown
     * word shows the help instead of an error.
     */
    boolean executeCommand(CommandSender sender, String[] args) {
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "status":
                handleStatus(sender);
                break;
            case "report":
                handleReport(sender);
                break;
            case "stats":
                handleStats(sender);
                break;
            case "benchmark":
                handleBenchmark(sender);
                break;
            case "clear":
            case "now":
                handleClear(sender);
                break;
            case "baseline":
                handleBaseline(sender);
                break;
            case "gui":
                handleGui(sender);
                break;
            case "killall":
                handleKillAll(sender, args);
                break;
            case "killmobs":
                handleKillMobs(sender);
                break;
            case "gc":
                handleGarbageCollection(sender);
                break;
            case "reload":
                handleReload(sender, args);
                break;
            default:
                showHelp(sender);
                break;
        }
        return true;
    }

    private void handleStatus(CommandSender sender) {
        // getLastMetrics can be null before the monitor has taken its first sample, which is
        // checked below; any other exception thrown while reading is reported to the sender and
        // logged rather than propagated.
        try {
            ServerMetrics metrics = plugin.getPerformanceMonitor().getLastMetrics();
            LagStatus status = plugin.getPerformanceMonitor().getLagStatus();

            if (metrics == null) {
                sender.sendMessage("§cNo metrics available yet. Please wait...");
                return;
            }

            sender.sendMessage("§6=== BELVELIX Clear Status ===");
            sender.sendMessage("§eTPS: §f" + String.format("%.2f", metrics.getTps()));
            sender.sendMessage("§eMSPT: §f" + String.format("%.2f", metrics.getMspt()));
            sender.sendMessage("§eEntities: §f" + metrics.getTotalEntities());
            sender.sendMessage("§eStatus: §f" + getStatusColor(status) + status.name());
            sender.sendMessage("§eOptimization: §f" +
                    (plugin.getConfigManager().isOptimizationEnabled() ? "§aEnabled" : "§cDisabled"));
        } catch (Exception e) {
            sender.sendMessage("§cError retrieving server status: " + e.getMessage());
            plugin.getLogger().warning("Failed to handle status command: " + e.getMessage());
        }
    }

    private void handleReport(CommandSender sender) {
        String report = plugin.getLagDiagnostics().generateReport();
        sender.sendMessage(report);
    }

    /**
     * Counts are read directly from Bukkit on each call, one line per loaded world, rather than
     * from the cached metrics used by status.
     */
    private void handleStats(CommandSender sender) {
        sender.sendMessage("§6=== Server Statistics ===");
        for (World world : Bukkit.getWorlds()) {
            int entities = world.getEntities().size();
            int chunks = world.getLoadedChunks().length;
            sender.sendMessage("§e" + world.getName() + ": §f" + entities + " entities, " + chunks + " chunks");
        }

        sender.sendMessage("§eOnline Players: §f" + Bukkit.getOnlinePlayers().size());
        
        // Used heap memory in MB
        long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
        // Integer division truncates to whole megabytes, e.g. total 2048 MB and free 512.7 MB
        // gives 1535 MB, the fraction dropped.
        sender.sendMessage("§eMemory Usage: §f" + usedMemory + "MB");
    }

    private void handleBenchmark(CommandSender sender) {
        plugin.getBenchmarkManager().startBenchmark(sender);
    }

    /**
     * Needs psgopclear.clear on top of psgopclear.use, and nothing is removed here; the clear
     * happens later through the countdown, so this returns as soon as the countdown is started.
     */
    private void handleClear(CommandSender sender) {
        // Permission check for clear command
        if (!sender.hasPermission("psgopclear.clear")) {
            sender.sendMessage("§c❌ You don't have permission to use clear commands!");
            return;
        }
        
        // Clear runs through the countdown warning
        CountdownWarning countdown = new CountdownWarning(plugin);
        countdown.startCountdown();
    }

    private void handleKillAll(CommandSender sender, String[] args) {
        // Permission check for killall command
        if (!sender.hasPermission("psgopclear.killall")) {
            sender.sendMessage("§c❌ You don't have permission to kill entities!");
            return;
        }
        
        // With no second argument the type defaults to "all"; the lowercase form is what later
        // comparisons and the result message use.
        String type = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "all";

        // Rejects unknown types before any world is scanned. The accepted aliases "mobs" and
        // "animals" work even though the usage text lists only four words.
        if (!isValidKillType(type)) {
            sender.sendMessage("§cUsage: /psgopclear killall [all|hostile|passive|items]");
            return;
        }

        int killed = 0;
        // Entries are compared against EntityType constant names such as "ZOMBIE", so a whitelist
        // entry only matches when written in that exact upper-case form.
        List<String> whitelist = plugin.getConfig().getStringList("killall.whitelist");

        for (World world : Bukkit.getWorlds()) {
            // Iterates an immutable copy so that calling remove() on entities cannot disturb the
            // collection being walked.
            List<Entity> entities = List.copyOf(world.getEntities());

            for (Entity entity : entities) {
                // Every protection rule and the type filter are applied per entity; only entities
                // that pass all of them are removed and counted.
                if (shouldSkipEntity(entity, type, whitelist)) continue;

                entity.remove();
                killed++;
            }
        }

        // The count covers all worlds together, not per world.
        sender.sendMessage("§7[§aBELVELIX Clear§7] " + "Killed §f" + killed + "§7 " + type + " entities");
        
        // Use sanitized sender name to prevent log injection
        String sanitizedSenderName = sender.getName().replaceAll("[\\r\\n]", "_");
        plugin.getLogger().info("KillAll executed by " + sanitizedSenderName + ": " + killed + " " + type + " entities removed");
    }
    
    private void handleKillMobs(CommandSender sender) {
        // Permission check for killmobs command
        if (!sender.hasPermission("psgopclear.killmobs")) {
            sender.sendMessage("§c❌ You don't have permission to kill mobs!");
            return;
        }
        
        // Check if kill-mobs is enabled
        if (!plugin.getConfig().getBoolean("clear.kill-mobs.enabled", true)) {
            sender.sendMessage("§c⚠ Kill Mobs feature is disabled! Enable it in Advanced Settings.");
            return;
        }
        
        // The removal itself and the choice of which mobs count are left to the auto-clear
        // scheduler; the returned number is used only for the console log.
        int killed = plugin.getAutoClearScheduler().performManualKillAll();
        
        sender.sendMessage("§a✅ Manual kill mobs completed!");
        
        // Use sanitized sender name to prevent log injection
        String sanitizedSenderName = sender.getName().replaceAll("[\\r\\n]", "_");
        plugin.getLogger().info("KillMobs executed by " + sanitizedSenderName + ": " + killed + " hostile mobs removed");
    }
    
    private void handleGarbageCollection(CommandSender sender) {
        // Permission check
        if (!sender.hasPermission("psgopclear.gc")) {
            sender.sendMessage("§c❌ You don't have permission to run garbage collection!");
            return;
        }
        
        // Check if GC is enabled
        if (!plugin.getConfig().getBoolean("gc.enabled", true)) {
            sender.sendMessage("§c⚠ Garbage Collection is disabled in config!");
            return;
        }
        
        // Use GCManager if sender is player
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // Players go through GCManager, which decides cooldown, support and whether to collect
            // at all, and reports the outcome through a reason string.
            GCManager.GCResult result = plugin.getGCManager().runGC(player, false);
            
            Map<String, String> placeholders = new HashMap<>();
            
            // Only the three reasons handled here produce a message; a failure with any other
            // reason sends the player nothing, though the console line below is still written.
            if (!result.isSuccess()) {
                switch (result.getReason()) {
                    case "disabled":
                        plugin.getMessageManager().sendMessage(player, "gc.disabled", placeholders);
                        break;
                    case "unsupported":
                        plugin.getMessageManager().sendMessage(player, "gc.unsupported", placeholders);
                        break;
                    case "cooldown":
                        placeholders.put("%time%", String.valueOf(result.getRemainingCooldown()));
                        plugin.getMessageManager().sendMessage(player, "gc.cooldown", placeholders);
                        break;
                }
            } else if (result.getReason().equals("stats_only")) {
                placeholders.put("%used%", String.valueOf(result.getUsedMB()));
                placeholders.put("%max%", String.valueOf(result.getMaxMB()));
                plugin.getMessageManager().sendMessage(player, "gc.stats_only", placeholders);
            } else if (result.getReason().equals("no_memory_freed")) {
                placeholders.put("%used%", String.valueOf(result.getUsedMB()));
                placeholders.put("%max%", String.valueOf(result.getMaxMB()));
                plugin.getMessageManager().sendMessage(player, "gc.no_memory_freed", placeholders);
            } else {
                // Success
                placeholders.put("%freed%", String.valueOf(result.getFreedMB()));
                plugin.getMessageManager().sendMessage(player, "gc.completed", placeholders);
            }
            
            // Log to console
            String sanitizedSenderName = sender.getName().replaceAll("[\\r\\n]", "_");
            // Written for every player outcome, including failures, using whatever freed figure
            // the result carries.
            plugin.getLogger().info("GC executed by " + sanitizedSenderName + ": " + result.getFreedMB() + "MB freed");
        } else {
            // Console can use direct GC (no cooldown)
            long beforeMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            System.gc();
            long afterMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            // The heap can grow during the collection, making after larger than before; clamping
            // to zero avoids a negative figure. For example 900 MB before and 950 MB after reports
            // 0 MB, while 900 before and 700 after reports 200 MB.
            long freedMemory = Math.max(0, (beforeMemory - afterMemory));
            
            String pluginName = plugin.getConfig().getString("plugin.name", "BELVELIX Clear");
            sender.sendMessage("§7[§a" + pluginName + "§7] §b🗑 GC completed! Freed: " + (freedMemory / 1024 / 1024) + "MB");
        }
    }

    /**
     * Each user-facing alias here must also have a case in shouldKillEntityType, or it would pass
     * validation but match nothing.
     */
    private boolean isValidKillType(String type) {
        return type.equals("all") || type.equals("hostile") || type.equals("mobs") ||
                type.equals("passive") || type.equals("animals") || type.equals("items");
    }

    /**
     * Returns true to protect an entity. Protection rules come first and override the requested
     * type, so a tamed wolf survives "passive" and a named zombie survives "hostile".
     */
    private boolean shouldSkipEntity(Entity entity, String type, List<String> whitelist) {
        // Players are never removed, and entities already dead are skipped so they are neither
        // removed again nor counted.
        if (entity instanceof Player || entity.isDead()) return true;

        // Bosses, golems, villagers, traders and raid mobs are protected under every kill type,
        // including "all" and "hostile".
        if (entity instanceof EnderDragon ||
                entity instanceof Wither ||
                entity instanceof Warden ||
                entity instanceof ElderGuardian ||
                entity instanceof IronGolem ||
                entity instanceof Snowman ||
                entity instanceof Villager ||
                entity instanceof WanderingTrader ||
                entity instanceof Ravager ||
                entity instanceof Evoker) {
            return true;
        }

        // Any custom name protects the entity, and this also applies to dropped items that carry a
        // name.
        if (entity.getCustomName() != null) return true;

        // Only Tameable entities that are actually tamed are protected; an untamed wolf or cat can
        // still be removed.
        if (entity instanceof Tameable && ((Tameable) entity).isTamed()) return true;

        if (whitelist.contains(entity.getType().name())) return true;

        // Inverted because the method answers "skip", while shouldKillEntityType answers "kill".
        return !shouldKillEntityType(entity, type);
    }

    /**
     * "all" covers mobs and dropped items only, so entities such as armor stands, item frames or
     * boats, which are neither Mob nor Item, survive every kill type. The default branch returns
     * false and is only reachable with a type that isValidKillType would have rejected.
     */
    private boolean shouldKillEntityType(Entity entity, String type) {
        return switch (type) {
            case "all" -> entity instanceof Mob || entity instanceof Item;
            case "hostile", "mobs" -> entity instanceof Monster;
            case "passive", "animals" -> entity instanceof Animals;
            case "items" -> entity instanceof Item;
            default -> false;
        };
    }

    /**
     * The console is refused before any permission check, since only a Player can have an
     * inventory menu opened.
     */
    private void handleGui(CommandSender sender) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!player.hasPermission("psgopclear.gui")) {
                player.sendMessage("§c❌ You don't have permission to access the GUI!");
                return;
            }
            plugin.getGuiListener().getGui().openMainMenu(player);
        } else {
            sender.sendMessage("§cOnly players can use the GUI!");
        }
    }

    /**
     * The baseline is shown even while not ready, with Ready reported as No. Any exception, such
     * as a missing scheduler or baseline, is sent to the sender and logged.
     */
    private void handleBaseline(CommandSender sender) {
        try {
            ServerBaseline baseline = plugin.getAutoScheduler().getBaseline();
            sender.sendMessage("§6=== Server Baseline ===");
            sender.sendMessage("§eAverage TPS: §f" + String.format("%.2f", baseline.getAvgTps()));
            sender.sendMessage("§eAverage MSPT: §f" + String.format("%.2f", baseline.getAvgMspt()));
            sender.sendMessage("§eReady: §f" + (baseline.isReady() ? "§aYes" : "§cNo"));
        } catch (Exception e) {
            sender.sendMessage("§cError retrieving baseline data: " + e.getMessage());
            plugin.getLogger().warning("Failed to handle baseline command: " + e.getMessage());
        }
    }

    private void handleReload(CommandSender sender, String[] args) {
        // Permission check
        if (!sender.hasPermission("psgopclear.reload")) {
            sender.sendMessage("§c❌ You don't have permission to reload the plugin!");
            return;
        }
        
        // Defaults to a full reload when no target is given; an unrecognised target only prints
        // usage.
        String type = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "all";
        
        try {
            switch (type) {
                case "config":
                    // Reload only config.yml
                    plugin.reloadConfig();
                    // The scheduler is stopped and restarted after reloadConfig, so any values it
                    // reads on restart come from the newly loaded file.
                    plugin.getAutoClearScheduler().stop();
                    plugin.getAutoClearScheduler().restart();
                    // The lag clear monitor may not exist, so it is restarted only when the plugin
                    // has one.
                    if (plugin.getLagClearMonitor() != null) {
                        plugin.getLagClearMonitor().restart();
                    }
                    sender.sendMessage("§a✓ Config reloaded successfully!");
                    break;
                    
                case "messages":
                    // Reload all message files
                    plugin.getMessageManager().loadMessages();
                    sender.sendMessage("§a✓ Messages reloaded successfully! All message types updated.");
                    break;
                    
                case "all":
                    // Reload all configs and messages
                    plugin.reloadPlugin();
                    // Players get the configurable "reload.success" message, which is read after
                    // reloadPlugin and so reflects the reloaded message files; the console gets a
                    // fixed string.
                    if (sender instanceof Player) {
                        Map<String, String> placeholders = new HashMap<>();
                        plugin.getMessageManager().sendMessage((Player) sender, "reload.success", placeholders);
                    } else {
                        sender.sendMessage("§a✓ All configurations reloaded successfully!");
                    }
                    break;

                default:
                    sender.sendMessage("§cUsage: /psgopclear reload [all|config|messages]");
                    break;
            }
            
            // Console log
            plugin.getLogger().info("[BELVELIX Clear] Reloaded: " + type);
            
        } catch (Exception e) {
            // Any failure in a reload branch lands here, and the player again receives a
            // configured message key, while the console sees the exception text.
            if (sender instanceof Player) {
                Map<String, String> placeholders = new HashMap<>();
                plugin.getMessageManager().sendMessage((Player) sender, "reload.error", placeholders);
            } else {
                sender.sendMessage("§cError reloading: " + e.getMessage());
            }
            plugin.getLogger().warning("Failed to reload: " + e.getMessage());
        }
    }

    /**
     * The switch expression has no default, so it compiles only while it covers every LagStatus
     * constant; adding a constant forces a new case here.
     */
    private String getStatusColor(LagStatus status) {
        return switch (status) {
            case HEALTHY -> "§a";
            case WARNING -> "§e";
            case CRITICAL -> "§c";
        };
    }

    /**
     * Lists "now" but not its alias "clear", and leaves out the optional reload targets.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage("§6=== BELVELIX Clear Commands ===");
        sender.sendMessage("§e/psgopclear status §7- View TPS and server status");
        sender.sendMessage("§e/psgopclear benchmark §7- Detailed performance report");
        sender.sendMessage("§e/psgopclear now §7- Instant entity clearing");
        sender.sendMessage("§e/psgopclear report §7- Generate lag analysis report");
        sender.sendMessage("§e/psgopclear stats §7- Multi-world server statistics");
        sender.sendMessage("§e/psgopclear killall [type] §7- Kill entities (all/hostile/passive/items)");
        sender.sendMessage("§e/psgopclear killmobs §7- Kill hostile mobs");
        sender.sendMessage("§e/psgopclear gc §7- Run garbage collection");
        sender.sendMessage("§e/psgopclear gui §7- Open control panel GUI");
        sender.sendMessage("§e/psgopclear baseline §7- Show server baseline");
        sender.sendMessage("§e/psgopclear reload §7- Reload plugin settings");
    }

    /**
     * Suggestions are returned unfiltered by what has already been typed for the current argument.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("status", "benchmark", "report", "stats", "clear", "now",
                    "baseline", "gui", "killall", "killmobs", "gc", "reload");
        }
        // The comparison ignores case, matching how executeCommand lowercases the first argument,
        // so "KILLALL" also gets type suggestions.
        if (args.length == 2 && args[0].equalsIgnoreCase("killall")) {
            return Arrays.asList("all", "hostile", "passive", "items");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("reload")) {
            return Arrays.asList("all", "config", "messages");
        }
        // Beyond the second argument, or for other subcommands, an empty list is returned so that
        // no suggestions appear.
        return new ArrayList<>();
    }
}
