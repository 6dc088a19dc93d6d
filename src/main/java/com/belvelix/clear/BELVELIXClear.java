/*
 * Starts the plugin on a Bukkit server. onEnable builds the license validator first, and only when
 * it reports a valid license does it hand off to enableLicensed. That method builds the
 * configuration manager, monitors, schedulers, GUI listener and helper managers in a fixed order,
 * registers listeners and the command executor, and starts bStats metrics. Afterwards the class
 * serves as the shared registry that other components reach through its getters, while four
 * components are created lazily on first request. onDisable and reloadPlugin null-check each
 * component they touch, because an early return on a failed license check leaves those fields
 * unset.
 */
package com.belvelix.clear;

import com.belvelix.clear.commands.BELVELIXClearCommand;
import com.belvelix.clear.config.ConfigManager;
import com.belvelix.clear.core.AutoClearScheduler;
import com.belvelix.clear.core.AutoOptimizationScheduler;
import com.belvelix.clear.core.BenchmarkManager;
import com.belvelix.clear.core.EntityClearer;
import com.belvelix.clear.core.GCManager;
import com.belvelix.clear.core.GuiListener;
import com.belvelix.clear.core.LagClearMonitor;
import com.belvelix.clear.core.LagDetector;
import com.belvelix.clear.core.LagDiagnostics;
import com.belvelix.clear.core.MessageManager;
import com.belvelix.clear.core.OptimizationEngine;
import com.belvelix.clear.core.PerformanceMonitor;
import com.belvelix.clear.core.SystemInfoManager;
import com.belvelix.clear.listeners.MobInteractionListener;
import com.belvelix.clear.security.LicenseValidator;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds one instance of each component for the plugin's lifetime; most fields stay null until
 * enableLicensed runs.
 */
public final class BELVELIXClear extends JavaPlugin {
    
    private ConfigManager configManager;
    /**
     * optimizationEngine, lagDetector, lagDiagnostics and autoScheduler are never assigned during
     * startup; only their getters create them.
     */
    private OptimizationEngine optimizationEngine;
    private LagDetector lagDetector;
    private PerformanceMonitor performanceMonitor;
    private LagDiagnostics lagDiagnostics;
    private LicenseValidator licenseValidator;
    private AutoOptimizationScheduler autoScheduler;
    private AutoClearScheduler autoClearScheduler;
    private GuiListener guiListener;
    private GCManager gcManager;
    private MessageManager messageManager;
    private SystemInfoManager systemInfoManager;
    private EntityClearer entityClearer;
    private LagClearMonitor lagClearMonitor;
    private BenchmarkManager benchmarkManager;

    @Override
    public void onEnable() {
        // Taken before the license check and passed through, so the final "enabled in" figure
        // covers the whole startup, license validation included.
        long startTime = System.currentTimeMillis();
        String pluginName = getDescription().getName();
        String version = getDescription().getVersion();
        // The § sequences are Minecraft legacy color codes embedded directly in the log text.
        getLogger().info("§a[✨] Enabling " + pluginName + " v" + version);
        getLogger().info("§a[✨] Remember to leave a rating! ★ ★ ★ ★ ★");
        getLogger().info(pluginName + " " + version + " - Best Lag Clearing Solution!");
        // The next eight log lines are fixed strings and change no state.
        getLogger().info("\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2591\u2591\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2588\u2588\u2554\u2550\u2550\u2588\u2588\u2557\u2588\u2588\u2554\u2550\u2550\u2550\u2550\u255d\u2588\u2588\u2554\u2550\u2550\u2550\u2550\u255d\u2591\u2591\u2591\u2588\u2588\u2554\u2550\u2550\u2550\u2588\u2588\u2557\u2588\u2588\u2554\u2550\u2550\u2588\u2588\u2557\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u255a\u2588\u2588\u2588\u2588\u2588\u2557\u2591\u2588\u2588\u2551\u2591\u2591\u2588\u2588\u2557\u2591\u2591\u2591\u2588\u2588\u2551\u2591\u2591\u2591\u2588\u2588\u2551\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2588\u2588\u2554\u2550\u2550\u2550\u255d\u2591\u2591\u255a\u2550\u2550\u2550\u2588\u2588\u2557\u2588\u2588\u2551\u2591\u2591\u255a\u2588\u2588\u2557\u2591\u2591\u2588\u2588\u2551\u2591\u2591\u2591\u2588\u2588\u2551\u2588\u2588\u2554\u2550\u2550\u2550\u255d\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2588\u2588\u2551\u2591\u2591\u2591\u2591\u2591\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u255a\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u2591\u2591\u255a\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u2588\u2588\u2551\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u255a\u2550\u255d\u2591\u2591\u2591\u2591\u2591\u255a\u2550\u2550\u2550\u2550\u2550\u255d\u2591\u2591\u255a\u2550\u2550\u2550\u2550\u2550\u255d\u2591\u2591\u2591\u2591\u255a\u2550\u2550\u2550\u2550\u2550\u255d\u2591\u255a\u2550\u255d\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");
        getLogger().info("\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591");

        long licenseStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (LicenseValidator) -> Enabling validator...");
        licenseValidator = new LicenseValidator(this);
        // On a failed check the method returns before enableLicensed, so every component except
        // the validator stays null. No listeners are registered and no command executor is set.
        if (!licenseValidator.isLicenseValid()) {
            return;
        }
        enableLicensed(startTime, licenseStart);
    }

    /**
     * Package-private and, in this class, called only from onEnable after a passing license check.
     * The two timestamps let it report the license step's duration and the total startup time.
     */
    void enableLicensed(long startTime, long licenseStart) {
        getLogger().info("§a[✨] (LicenseValidator) -> Enabled validator in " + (System.currentTimeMillis() - licenseStart) + "ms!");

        // saveDefaultConfig writes the bundled config.yml only when no file exists yet. It runs
        // before ConfigManager is built so that the manager has a file to read on first start.
        saveDefaultConfig();
        
        long configStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (ConfigManager) -> Enabling manager...");
        configManager = new ConfigManager(this);
        getLogger().info("§a[✨] (ConfigManager) -> Enabled manager in " + (System.currentTimeMillis() - configStart) + "ms!");
        
        // Construction order matters for any component that calls this plugin's getters from its
        // constructor. At that point a getter for a component built later in this method still
        // returns null.
        long perfStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (PerformanceMonitor) -> Enabling monitor...");
        performanceMonitor = new PerformanceMonitor(this);
        getLogger().info("§a[✨]  • Started TPS monitoring and metrics collection!");
        getLogger().info("§a[✨] (PerformanceMonitor) -> Enabled monitor in " + (System.currentTimeMillis() - perfStart) + "ms!");
        
        long schedulerStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (AutoClearScheduler) -> Enabling scheduler...");
        autoClearScheduler = new AutoClearScheduler(this);
        getLogger().info("§a[✨]  • Started AI-powered entity clearing system!");
        getLogger().info("§a[✨]  • Loaded mob protection with AI tracking!");
        getLogger().info("§a[✨] (AutoClearScheduler) -> Enabled scheduler in " + (System.currentTimeMillis() - schedulerStart) + "ms!");
        
        long guiStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (GuiManager) -> Enabling GUI system...");
        guiListener = new GuiListener(this);
        getLogger().info("§a[✨]  • Loaded colorful GUI with sound effects!");
        getLogger().info("§a[✨] (GuiManager) -> Enabled GUI system in " + (System.currentTimeMillis() - guiStart) + "ms!");
        
        long managersStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (Managers) -> Initializing managers...");
        // Six managers are created back to back; SystemInfoManager is the only one constructed
        // without a plugin reference.
        gcManager = new GCManager(this);
        messageManager = new MessageManager(this);
        systemInfoManager = new SystemInfoManager();
        entityClearer = new EntityClearer(this);
        lagClearMonitor = new LagClearMonitor(this);
        benchmarkManager = new BenchmarkManager(this);
        getLogger().info("§a[✨] (Managers) -> Initialized managers in " + (System.currentTimeMillis() - managersStart) + "ms!");
        
        long eventStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (EventManager) -> Registering events...");
        // Listeners are registered only after every component above exists, so events they handle
        // arrive after those fields are set.
        getServer().getPluginManager().registerEvents(guiListener, this);
        // This listener receives the scheduler object directly rather than the plugin. That still
        // works after reloadPlugin, because reload restarts the scheduler in place instead of
        // replacing it.
        getServer().getPluginManager().registerEvents(new MobInteractionListener(autoClearScheduler), this);
        getLogger().info("§a[✨] (EventManager) -> Registered events in " + (System.currentTimeMillis() - eventStart) + "ms!");
        
        long cmdStart = System.currentTimeMillis();
        getLogger().info("§a[✨] (CommandManager) -> Enabling commands...");
        // The command name must be declared in the plugin descriptor. Otherwise getCommand returns
        // null, this line throws, and the remaining startup steps are skipped.
        getCommand("psgopclear").setExecutor(new BELVELIXClearCommand(this));
        getLogger().info("§a[✨] (CommandManager) -> Enabled commands in " + (System.currentTimeMillis() - cmdStart) + "ms!");
        
        // bStats plugin id
        int pluginId = 0;
        // Starts bStats reporting for this plugin under the id held in pluginId.
        new Metrics(this, pluginId);
        
        long totalTime = System.currentTimeMillis() - startTime;
        getLogger().info("§a[✨] Successfully enabled in " + totalTime + "ms!");
        getLogger().info("§a[✨] Remember to leave a rating! ★ ★ ★ ★ ★");
        getLogger().info("§a[✨] ❤ Support us: discord.gg/example");
    }

    @Override
    public void onDisable() {
        // Components are stopped in order: auto-clear scheduler, lag monitor, performance monitor,
        // entity clearer. A single try covers all four, so an exception from an earlier stop skips
        // the later ones and is only logged.
        try {
            if (autoClearScheduler != null) {
                autoClearScheduler.stop();
            }
            if (lagClearMonitor != null) {
                lagClearMonitor.stop();
            }
            if (performanceMonitor != null) {
                performanceMonitor.stop();
            }
            if (entityClearer != null) {
                entityClearer.stop();
            }
        } catch (Exception e) {
            getLogger().warning("Error during shutdown: " + e.getMessage());
        }
        // Sits outside the try, so it is logged even when a stop call threw.
        getLogger().info("BELVELIXClear disabled.");
    }
    
    public void reloadPlugin() {
        // Re-reads config.yml from disk first, so the components reloaded below see the new
        // values. ConfigManager, PerformanceMonitor, the GUI listener and the remaining managers
        // are not rebuilt here.
        reloadConfig();
        if (messageManager != null) {
            messageManager.loadMessages();
        }
        if (autoClearScheduler != null) {
            // The scheduler and lag monitor are restarted in place, keeping the same objects that
            // other code and the mob listener already hold.
            autoClearScheduler.restart();
        }
        if (lagClearMonitor != null) {
            lagClearMonitor.restart();
        }
        if (entityClearer != null) {
            // EntityClearer is instead stopped and replaced. Any reference obtained earlier from
            // getEntityClearer keeps pointing at the stopped instance, so callers should fetch it
            // again after a reload.
            entityClearer.stop();
            entityClearer = new EntityClearer(this);
        }
    }
    
    /**
     * This and the other plain getters below return null if enableLicensed has not run, for
     * example after a failed license check.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }
    
    public LicenseValidator getLicenseValidator() {
        return licenseValidator;
    }
    
    public AutoClearScheduler getAutoClearScheduler() {
        return autoClearScheduler;
    }
    
    public GuiListener getGuiListener() {
        return guiListener;
    }
    
    public GCManager getGCManager() {
        return gcManager;
    }
    
    public MessageManager getMessageManager() {
        return messageManager;
    }
    
    public SystemInfoManager getSystemInfoManager() {
        return systemInfoManager;
    }
    
    public EntityClearer getEntityClearer() {
        return entityClearer;
    }
    
    public LagClearMonitor getLagClearMonitor() {
        return lagClearMonitor;
    }
    
    public BenchmarkManager getBenchmarkManager() {
        return benchmarkManager;
    }
    
    /**
     * Built on first call and cached in the field for later calls. Because it does not depend on
     * enableLicensed, it can be created even when the license check failed, and reloadPlugin never
     * replaces it.
     */
    public OptimizationEngine getOptimizationEngine() {
        if (optimizationEngine == null) {
            optimizationEngine = new OptimizationEngine(this);
        }
        return optimizationEngine;
    }
    
    /**
     * Same lazy pattern: one LagDetector is created on first request and then reused for the rest
     * of the plugin's lifetime.
     */
    public LagDetector getLagDetector() {
        if (lagDetector == null) {
            lagDetector = new LagDetector(this);
        }
        return lagDetector;
    }
    
    /**
     * Same lazy pattern as the two getters above; LagDiagnostics is created on first request and
     * never rebuilt by reloadPlugin.
     */
    public LagDiagnostics getLagDiagnostics() {
        if (lagDiagnostics == null) {
            lagDiagnostics = new LagDiagnostics(this);
        }
        return lagDiagnostics;
    }
    
    /**
     * Not to be confused with getAutoClearScheduler. This returns the separately held
     * AutoOptimizationScheduler, built lazily on first call and never stopped by onDisable.
     */
    public AutoOptimizationScheduler getAutoScheduler() {
        if (autoScheduler == null) {
            autoScheduler = new AutoOptimizationScheduler(this);
        }
        return autoScheduler;
    }
}
