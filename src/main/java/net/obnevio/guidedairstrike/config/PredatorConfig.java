/*
 * Holds the mod's tunable missile settings as one object that is not changed after it is
 * published. load reads predator-missile.json from the Fabric config directory with Gson, and keys
 * missing from the file keep the field defaults. It clamps the numeric settings through sanitize,
 * publishes the result as the shared instance and writes it back, so the file gains missing keys
 * and loses out-of-range values. Callers read settings through get() and the accessors, and only
 * load replaces the instance.
 */
package net.obnevio.guidedairstrike.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Missile configuration, read from a JSON file, clamped to safe ranges and
 * written back on every load.
 */
public final class PredatorConfig {
    /**
     * Pretty printing keeps the written-back file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("predator-missile.json");
    /**
     * Replaced wholesale and never edited after publishing; volatile makes a newly loaded object
     * visible to get() on other threads without locking, while callers holding an older reference
     * keep its values. It starts as defaults so get() works before the first load.
     */
    private static volatile PredatorConfig instance = new PredatorConfig();

    private int configVersion = 3;
    private boolean enableStandardWarhead = true;
    private boolean enableHighYieldWarhead = true;
    private boolean enableCleanWarhead = true;
    private boolean allowTerrainDamage = true;
    private boolean consumeMissileItems = true;
    private boolean showDebugItemInCreativeTab = false;
    private boolean friendlyFire = false;
    private boolean allowManualDetonation = true;
    private boolean signalOcclusionEnabled = true;
    private int requiredPermissionLevel = 0;
    private int maximumConcurrentMissiles = 12;
    private int maximumPacketsPerSecond = 30;
    private int snapshotIntervalTicks = 2;
    private int commandWeakTicks = 12;
    private int commandLostTicks = 36;
    private int connectionLossGraceTicks = 60;
    private int failsafeSelfDestructTicks = 60;
    private int insertionTicks = 24;
    private int maximumCollisionSubsteps = 16;
    private int chunkLookAhead = 2;
    private int chunkRetentionTicks = 30;
    private double launchHeight = 160.0;
    private double signalWarningRange = 210.0;
    private double connectionLossRange = 300.0;
    private double maximumGuidanceRange = 380.0;
    private double signalOcclusionPenalty = 0.16;
    private double controlFullAuthorityErrorDegrees = 28.0;
    private double proximityFuseRadius = 0.72;
    private double cooldownMultiplier = 1.0;
    private double explosionPowerMultiplier = 1.0;
    private double entityDamageMultiplier = 1.0;

    /**
     * Gson instantiates through this no-arg constructor, so keys absent from the JSON keep the
     * initializer values declared above.
     */
    private PredatorConfig() {}

    public static PredatorConfig get() {
        return instance;
    }

    /**
     * Synchronized so two reloads cannot interleave their reads and writes of the file; get() does
     * not take this lock.
     */
    public static synchronized void load() {
        PredatorConfig loaded = new PredatorConfig();
        try {
            // Creates the config directory when missing and does nothing when it exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    PredatorConfig parsed = GSON.fromJson(reader, PredatorConfig.class);
                    // Gson yields null for an empty file, in which case the fresh defaults are
                    // kept.
                    if (parsed != null) loaded = parsed;
                }
            }
            // Clamping happens before publishing so no reader sees out-of-range values.
            loaded.sanitize();
            instance = loaded;
            // Writing back normalises the file: clamped values, the forced version and any keys
            // the file lacked are saved, and keys Gson did not map to a field are dropped.
            write(loaded);
        } catch (Exception exception) {
            // Any failure in parsing, sanitizing or writing replaces the whole config with
            // defaults; a file that is there is kept as it is, so its settings can be mended.
            instance = new PredatorConfig();
            GuidedAirstrikeMod.LOGGER.error("Could not load {}. Using safe defaults.", CONFIG_PATH, exception);
            if (Files.exists(CONFIG_PATH)) return;
            try {
                // Only reached when no file exists, so a default file is created for later
                // editing.
                write(instance);
            } catch (Exception writeException) {
                GuidedAirstrikeMod.LOGGER.error("Could not write default configuration to {}.", CONFIG_PATH, writeException);
            }
        }
    }

    /**
     * Creates or truncates the file and leaves it to the caller to decide what a failure means.
     */
    private static void write(PredatorConfig config) throws Exception {
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        }
    }

    /**
     * Some lower bounds depend on values clamped earlier in this method, so the order of these
     * assignments matters.
     */
    private void sanitize() {
        // Forced to 3, so a version written in the file has no effect and is overwritten on
        // write-back.
        configVersion = 3;
        requiredPermissionLevel = clamp(requiredPermissionLevel, 0, 4);
        maximumConcurrentMissiles = clamp(maximumConcurrentMissiles, 1, 64);
        maximumPacketsPerSecond = clamp(maximumPacketsPerSecond, 10, 60);
        snapshotIntervalTicks = clamp(snapshotIntervalTicks, 1, 10);
        commandWeakTicks = clamp(commandWeakTicks, 4, 60);
        // Uses the already clamped weak value so commandLostTicks always exceeds commandWeakTicks;
        // for example, weak 60 and lost 36 give lost 61, which stays below 160.
        commandLostTicks = clamp(commandLostTicks, commandWeakTicks + 1, 160);
        connectionLossGraceTicks = clamp(connectionLossGraceTicks, 10, 200);
        failsafeSelfDestructTicks = clamp(failsafeSelfDestructTicks, 20, 200);
        insertionTicks = clamp(insertionTicks, 8, 80);
        maximumCollisionSubsteps = clamp(maximumCollisionSubsteps, 2, 24);
        chunkLookAhead = clamp(chunkLookAhead, 1, 4);
        chunkRetentionTicks = clamp(chunkRetentionTicks, 10, 100);
        launchHeight = clamp(launchHeight, 48.0D, 240.0D);
        signalWarningRange = clamp(signalWarningRange, 64.0D, 512.0D);
        // Each range sits at least 16 above the previous one: the defaults 210, 300 and 380 pass
        // unchanged, while a warning range of 512 pushes loss to at least 528 and guidance to at
        // least 544, both still within their maximums.
        connectionLossRange = clamp(connectionLossRange, signalWarningRange + 16.0D, 768.0D);
        maximumGuidanceRange = clamp(maximumGuidanceRange, connectionLossRange + 16.0D, 1024.0D);
        signalOcclusionPenalty = clamp(signalOcclusionPenalty, 0.0D, 0.45D);
        controlFullAuthorityErrorDegrees = clamp(controlFullAuthorityErrorDegrees, 10.0D, 70.0D);
        proximityFuseRadius = clamp(proximityFuseRadius, 0.0D, 2.5D);
        cooldownMultiplier = clamp(cooldownMultiplier, 0.0D, 10.0D);
        explosionPowerMultiplier = clamp(explosionPowerMultiplier, 0.25D, 3.0D);
        entityDamageMultiplier = clamp(entityDamageMultiplier, 0.0D, 5.0D);
    }

    private static int clamp(int value, int minimum, int maximum) { return Math.max(minimum, Math.min(maximum, value)); }
    private static double clamp(double value, double minimum, double maximum) {
        // Non-finite values map to the minimum rather than the nearest bound: +Infinity
        // launchHeight becomes 48, and NaN cooldownMultiplier becomes 0.
        if (!Double.isFinite(value)) return minimum;
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * The switch expression has no default and must cover every MissileWarhead constant, so adding
     * a constant fails compilation until it is handled here.
     */
    public boolean isWarheadEnabled(MissileWarhead warhead) { return switch (warhead) { case STANDARD -> enableStandardWarhead; case HIGH_YIELD -> enableHighYieldWarhead; case CLEAN -> enableCleanWarhead; }; }
    public boolean allowTerrainDamage() { return allowTerrainDamage; }
    public boolean consumeMissileItems() { return consumeMissileItems; }
    public boolean showDebugItemInCreativeTab() { return showDebugItemInCreativeTab; }
    public boolean friendlyFire() { return friendlyFire; }
    public boolean allowManualDetonation() { return allowManualDetonation; }
    public boolean signalOcclusionEnabled() { return signalOcclusionEnabled; }
    public int requiredPermissionLevel() { return requiredPermissionLevel; }
    public int maximumConcurrentMissiles() { return maximumConcurrentMissiles; }
    public int maximumPacketsPerSecond() { return maximumPacketsPerSecond; }
    public int snapshotIntervalTicks() { return snapshotIntervalTicks; }
    public int commandWeakTicks() { return commandWeakTicks; }
    public int commandLostTicks() { return commandLostTicks; }
    public int connectionLossGraceTicks() { return connectionLossGraceTicks; }
    public int failsafeSelfDestructTicks() { return failsafeSelfDestructTicks; }
    public int insertionTicks() { return insertionTicks; }
    public int maximumCollisionSubsteps() { return maximumCollisionSubsteps; }
    public int chunkLookAhead() { return chunkLookAhead; }
    public int chunkRetentionTicks() { return chunkRetentionTicks; }
    public double launchHeight() { return launchHeight; }
    public double signalWarningRange() { return signalWarningRange; }
    public double connectionLossRange() { return connectionLossRange; }
    public double maximumGuidanceRange() { return maximumGuidanceRange; }
    public double signalOcclusionPenalty() { return signalOcclusionPenalty; }
    public double controlFullAuthorityErrorDegrees() { return controlFullAuthorityErrorDegrees; }
    public double proximityFuseRadius() { return proximityFuseRadius; }
    /**
     * Rounds half up and never returns a negative value; for example, 25 ticks at multiplier 0.5
     * is 12.5, rounded to 13, and multiplier 0 removes the cooldown.
     */
    public int scaleCooldown(int ticks) { return Math.max(0, (int) Math.round(ticks * cooldownMultiplier)); }
    /**
     * Multiplies in double, then narrows the result to float.
     */
    public float scaleExplosionPower(float power) { return (float) (power * explosionPowerMultiplier); }
    public float scaleEntityDamage(float damage) { return (float) (damage * entityDamageMultiplier); }
    /**
     * The snapshot rate assumes 20 ticks per second and uses integer division, so interval 2 gives
     * 10/s and interval 3 gives 6/s; the range is rounded to a whole number.
     */
    public String summary() { return "mechanics v" + configVersion + ", missile cap=" + maximumConcurrentMissiles + ", snapshots=" + Math.max(1, 20 / snapshotIntervalTicks) + "/s, range=" + Math.round(maximumGuidanceRange) + ", terrain damage=" + allowTerrainDamage + ", friendly fire=" + friendlyFire; }
}
