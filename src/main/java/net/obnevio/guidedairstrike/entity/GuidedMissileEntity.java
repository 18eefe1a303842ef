/*
 * Guided missile entity whose update in method_5773 steers a MissileFlightModel state, either
 * toward the controller's latest accepted aim from acceptControl or, with no usable link, toward
 * an optional insertion target. Each update also keeps chunks along the path force-loaded, sweeps
 * for block and entity hits before moving, and sends state snapshots to the controller. Static
 * maps shared by all instances track each controller's active missile, the live session ids that
 * cap concurrency, and reference-counted forced chunks; clearServerState wipes them all. The
 * ending paths call explode or inertDiscard, which set terminalResolved, end guidance and release
 * chunk tickets before method_31472; method_5650 repeats that cleanup. A missile rebuilt by
 * method_5749 is flagged as recovered, so its next update discards it.
 */
package net.obnevio.guidedairstrike.entity;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.mechanics.MissileDiagnostics;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel;
import net.obnevio.guidedairstrike.mechanics.MissileMechanics;
import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.GuidanceActions;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.ModPayloads;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModSounds;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3857;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_4844;

public class GuidedMissileEntity extends class_3857 {
    /**
     * Lifetime cap counted in lifeTicks. Once the increment in method_5773 reaches 320, the
     * missile is discarded inert before it flies that update.
     */
    public static final int MAX_LIFE_TICKS = 320;
    public static final int LIFE_WARNING_TICKS = 100;
    /**
     * Entry registered for this class through class_2945.method_12791 that holds the warhead as
     * its enum ordinal. setWarhead writes it, and getWarhead maps it back with
     * MissileWarhead.byIndex.
     */
    private static final class_2940<Integer> WARHEAD = class_2945.method_12791(GuidedMissileEntity.class, class_2943.field_13327);
    /**
     * Boost flag. acceptControl only ever sets it true, so once set it stays on for the flight;
     * advanceFlight copies it into the flight state every update.
     */
    private static final class_2940<Boolean> BOOSTING = class_2945.method_12791(GuidedMissileEntity.class, class_2943.field_13323);
    /**
     * Maps a controller UUID to its current missile. put overwrites, so a controller has at most
     * one entry. getActiveMissile validates entries lazily and drops stale ones.
     */
    private static final ConcurrentMap<UUID, ActiveMissile> ACTIVE_MISSILES = new ConcurrentHashMap<>();
    /**
     * Session ids of registered missiles. Its size is the concurrency count that hasServerCapacity
     * compares with maximumConcurrentMissiles; method_5650 and clearServerState remove ids.
     */
    private static final Set<UUID> LIVE_MISSILES = ConcurrentHashMap.newKeySet();
    /**
     * Lets clearServerState reach every registered instance. Removal uses remove(key, value), so
     * an instance only ever drops its own entry.
     */
    private static final ConcurrentMap<UUID, GuidedMissileEntity> LIVE_ENTITIES = new ConcurrentHashMap<>();
    /**
     * Plain HashMap that is safe only because every access sits in a static synchronized method:
     * acquireForcedChunk, releaseForcedChunk and clearServerState.
     */
    private static final Map<ForcedChunk, ForceState> FORCED_CHUNKS = new HashMap<>();

    private UUID controllerUuid;
    /**
     * Random per instance unless method_5749 restores it. Commands must quote it, and payloads and
     * registries use it to tell one flight from another.
     */
    private UUID sessionId = UUID.randomUUID();
    private MissileFlightModel.State flightState;
    private double commandAimYaw;
    private double commandAimPitch;
    /**
     * Number of updates taken so far. It drives arming, the lifetime cap, the packet window,
     * command age, the occlusion schedule and chunk retention.
     */
    private int lifeTicks;
    /**
     * -1 means no command has been accepted yet. advanceFlight needs a value of 0 or more before
     * it will switch to direct steering.
     */
    private int lastAcceptedSequence = -1;
    private int lastClientTick = -1;
    private int lastCommandServerTick;
    /**
     * Start tick and count of a 20-update rate-limit window used by acceptControl.
     */
    private int packetWindowStartTick;
    private int packetsThisWindow;
    /**
     * Accrues by 1, or by 2 beyond maximum range, on each lost update and decays by 2 otherwise.
     * Reaching connectionLossGraceTicks triggers the failsafe.
     */
    private int connectionLossTicks;
    private int failsafeTicks;
    private GuidanceLinkState linkState = GuidanceLinkState.CONNECTED;
    private boolean endedGuidance;
    private boolean terminalResolved;
    /**
     * Set only by method_5749, so a missile restored from saved data is discarded on its first
     * update instead of resuming flight.
     */
    private boolean recoveredSession;
    /**
     * Consecutive updates in which the leading chunk was not loaded. Twenty in a row discard the
     * missile.
     */
    private int chunkStallTicks;
    private boolean registeredActive;
    private boolean launchOriginSet;
    private double launchX;
    private double launchY;
    private double launchZ;
    private boolean insertionTargetSet;
    private double insertionTargetX;
    private double insertionTargetY;
    private double insertionTargetZ;
    /**
     * Cached result of the last line-of-sight ray. It is refreshed only every 10 updates, in the
     * update that reaches nextOcclusionCheckTick.
     */
    private boolean occludedSignal;
    private int nextOcclusionCheckTick;
    /**
     * Chunks this missile currently holds a forced-chunk reference on, plus the lifeTicks value at
     * which each was last wanted. Together they delay release by chunkRetentionTicks.
     */
    private final Set<class_1923> activeTickets = new HashSet<>();
    private final Map<class_1923, Integer> ticketLastDesiredTick = new HashMap<>();

    public GuidedMissileEntity(class_1299<? extends GuidedMissileEntity> entityType, class_1937 level) {
        super(entityType, level);
        this.method_5875(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(WARHEAD, MissileWarhead.STANDARD.ordinal());
        builder.method_56912(BOOSTING, false);
    }

    @Override protected class_1792 method_16942() {
        return class_1802.field_8639;
    }

    /**
     * Records the controller and takes the player's current position as the launch origin. The
     * origin is sent in StartGuidanceS2CPayload and saved only when launchOriginSet is true.
     */
    public void setController(class_3222 player) {
        this.controllerUuid = player.method_5667();
        this.method_7432(player);
        this.launchX = player.method_23317();
        this.launchY = player.method_23318();
        this.launchZ = player.method_23321();
        this.launchOriginSet = true;
    }

    /**
     * The target is used only by the autopilot branch of advanceFlight, during the first
     * insertionTicks updates, while there is no usable command link.
     */
    public void setInsertionTarget(class_243 target) {
        this.insertionTargetX = target.field_1352;
        this.insertionTargetY = target.field_1351;
        this.insertionTargetZ = target.field_1350;
        this.insertionTargetSet = true;
    }

    /**
     * Builds a fresh state with zero turn rates and the warhead's launch speed, and sets the
     * command aim to the same heading so the first direct step sees no error. setWarhead also
     * resets the speed while lifeTicks is 0, so either call order gives the warhead's launch
     * speed.
     */
    public void initializeFlight(float yaw, float pitch) {
        MissileFlightModel.Profile profile = this.getWarhead().getFlightProfile();
        this.flightState = new MissileFlightModel.State(yaw, pitch, 0.0, 0.0, profile.launchSpeed());
        this.commandAimYaw = this.flightState.yaw;
        this.commandAimPitch = this.flightState.pitch;
        this.method_36456((float) this.flightState.yaw);
        this.method_36457((float) this.flightState.pitch);
        this.applyFlightVelocity();
    }

    public UUID getSessionId() {
        return this.sessionId;
    }

    public int getLifeTicks() {
        return this.lifeTicks;
    }

    public int getLastAcceptedSequence() {
        return this.lastAcceptedSequence;
    }

    public GuidanceLinkState getLinkState() {
        return this.linkState;
    }

    /**
     * Rate and speed getters go through ensureFlightState, so they never hit a null state, even
     * before initializeFlight.
     */
    public float getCurrentSpeed() {
        return (float) this.ensureFlightState().speed;
    }

    public float getYawRate() {
        return (float) this.ensureFlightState().yawRate;
    }

    public float getPitchRate() {
        return (float) this.ensureFlightState().pitchRate;
    }

    public boolean isBoosting() {
        return this.field_6011.method_12789(BOOSTING);
    }

    /**
     * Example: with getArmingTicks() of 20, isArmed is false through lifeTicks 19 and true from
     * 20. Before that, impacts discard the missile without a blast.
     */
    public boolean isArmed() {
        return this.lifeTicks >= this.getWarhead().getArmingTicks();
    }

    public double getLaunchX() {
        return this.launchX;
    }

    public double getLaunchY() {
        return this.launchY;
    }

    public double getLaunchZ() {
        return this.launchZ;
    }

    /**
     * With no controller recorded, no player matches.
     */
    public boolean isController(class_3222 player) {
        return this.controllerUuid != null && this.controllerUuid.equals(player.method_5667());
    }

    public boolean acceptsSession(UUID candidate) {
        return candidate != null && candidate.equals(this.sessionId);
    }

    public static boolean hasActiveMissile(class_3222 player) {
        return getActiveMissile(player) != null;
    }

    /**
     * Resolves the stored entity id in the stored world and accepts it only if the entity is a
     * live missile with guidance not ended, the same controller, the player in that world and a
     * matching session. Otherwise it removes the entry with remove(key, value), so an entry
     * replaced concurrently survives.
     */
    public static GuidedMissileEntity getActiveMissile(class_3222 player) {
        ActiveMissile active = ACTIVE_MISSILES.get(player.method_5667());
        if (active == null) {
            return null;
        }
        if (active.world().method_8469(active.entityId()) instanceof GuidedMissileEntity missile
            && missile.method_5805()
            && !missile.endedGuidance
            && missile.isController(player)
            && player.method_51469() == active.world()
            && missile.acceptsSession(active.sessionId())
        ) {
            return missile;
        }
        ACTIVE_MISSILES.remove(player.method_5667(), active);
        return null;
    }

    /**
     * Example: with maximumConcurrentMissiles 4 and four registered sessions, this returns false
     * until one missile's method_5650 removes its id.
     */
    public static boolean hasServerCapacity() {
        return LIVE_MISSILES.size() < PredatorConfig.get().maximumConcurrentMissiles();
    }

    public static int getActiveMissileCount() {
        return LIVE_MISSILES.size();
    }

    /**
     * Iterates a snapshot so the loop is unaffected if discarding changes LIVE_ENTITIES.
     * Afterwards it clears everything and un-forces only chunks this class forced itself; chunks
     * that were already forced when first acquired stay forced.
     */
    public static synchronized void clearServerState() {
        for (GuidedMissileEntity missile : Set.copyOf(LIVE_ENTITIES.values())) {
            missile.inertDiscard();
        }
        LIVE_ENTITIES.clear();
        ACTIVE_MISSILES.clear();
        LIVE_MISSILES.clear();
        for (Map.Entry<ForcedChunk, ForceState> entry : FORCED_CHUNKS.entrySet()) {
            ForcedChunk chunk = entry.getKey();
            if (entry.getValue().forcedByMissile) {
                chunk.level().method_17988(chunk.chunkX(), chunk.chunkZ(), false);
            }
        }
        FORCED_CHUNKS.clear();
    }

    /**
     * Does nothing without a controller or on a level that is not class_3218. A newer missile for
     * the same controller replaces the older ActiveMissile entry, but the older session stays in
     * LIVE_MISSILES until it is removed.
     */
    private void registerActive() {
        if (this.controllerUuid != null && this.method_73183() instanceof class_3218 serverWorld) {
            ACTIVE_MISSILES.put(this.controllerUuid, new ActiveMissile(serverWorld, this.method_5628(), this.sessionId));
            LIVE_MISSILES.add(this.sessionId);
            LIVE_ENTITIES.put(this.sessionId, this);
            this.registeredActive = true;
        }
    }

    /**
     * Returns true when the command was taken, even if a requested detonation was skipped. A
     * rejection leaves the sequence, the aim and the rate-window state unchanged, except that a
     * rate rejection still counts the packet.
     */
    public boolean acceptControl(class_3222 player, UUID candidateSession, int sequence, int clientTick, float aimYaw, float aimPitch, int actions) {
        PredatorConfig config = PredatorConfig.get();
        // action bits: 1 = self-destruct, 2 = detonate, 4 = boost
        if (!this.isController(player)
            || !this.acceptsSession(candidateSession)
            || !this.method_5805()
            || this.endedGuidance
            || this.terminalResolved
            || !player.method_5805()
            || player.method_5765()
            || player.method_51469() != this.method_73183()
            || (actions & ~7) != 0
            || !MissileMechanics.isOrderedCommand(this.lastAcceptedSequence, sequence, this.lastClientTick, clientTick)
            || !Float.isFinite(aimYaw)
            || !Float.isFinite(aimPitch)
        ) {
            MissileDiagnostics.rejectedCommand();
            return false;
        }
        // Fixed window of 20 updates. Example: with maximumPacketsPerSecond 30, the 31st packet
        // inside one window is rejected, and the count restarts once lifeTicks is 20 past the
        // window start.
        if (this.lifeTicks - this.packetWindowStartTick >= 20) {
            this.packetWindowStartTick = this.lifeTicks;
            this.packetsThisWindow = 0;
        }
        if (++this.packetsThisWindow > config.maximumPacketsPerSecond()) {
            MissileDiagnostics.rejectedCommand();
            return false;
        }
        // Bookkeeping happens before the actions, so even an abort updates the last command and
        // resets command age for updateGuidanceLink.
        this.lastAcceptedSequence = sequence;
        this.lastClientTick = clientTick;
        this.lastCommandServerTick = this.lifeTicks;
        // Yaw passes through class_3532.method_15393 and pitch through clampDivePitch before it is
        // stored as the direct-steering target.
        this.commandAimYaw = class_3532.method_15393(aimYaw);
        this.commandAimPitch = MissileFlightModel.clampDivePitch(aimPitch);
        MissileDiagnostics.acceptedCommand();

        // Abort is checked first and returns at once, so boost and detonate bits in the same
        // packet are ignored.
        if (GuidanceActions.has(actions, GuidanceActions.ABORT)) {
            this.inertDiscard();
            return true;
        }
        // Boost latches and cannot be switched off by later packets. The flight state is updated
        // immediately so the next step uses it.
        if (GuidanceActions.has(actions, 4) && !this.isBoosting()) {
            this.field_6011.method_12778(BOOSTING, true);
            this.ensureFlightState().boosted = true;
        }
        // Manual detonation needs both the config switch and an armed warhead; otherwise the bit
        // is silently ignored.
        if (GuidanceActions.has(actions, GuidanceActions.DETONATE) && config.allowManualDetonation() && this.isArmed()) {
            this.explode();
        }
        return true;
    }

    /**
     * A null warhead falls back to STANDARD. Speed is only reset before the first update, so
     * changing warhead in flight keeps the current speed.
     */
    public void setWarhead(MissileWarhead warhead) {
        MissileWarhead safe = warhead == null ? MissileWarhead.STANDARD : warhead;
        this.field_6011.method_12778(WARHEAD, safe.ordinal());
        if (this.flightState != null && this.lifeTicks == 0) {
            this.flightState.speed = safe.getFlightProfile().launchSpeed();
        }
    }

    public MissileWarhead getWarhead() {
        return MissileWarhead.byIndex(this.field_6011.method_12789(WARHEAD));
    }

    @Override
    public void method_5773() {
        if (!this.method_73183().method_8608()) {
            // Restored or already resolved missiles are discarded at once. terminalResolved can
            // already be true when an earlier call, such as acceptControl, ended the flight.
            if (this.recoveredSession || this.terminalResolved) {
                this.inertDiscard();
                return;
            }
            ++this.lifeTicks;
            if (this.lifeTicks >= MAX_LIFE_TICKS) {
                this.inertDiscard();
                return;
            }
            // Lazy registration covers a missile that received a controller but never went through
            // sendStartGuidance.
            if (!this.registeredActive && !this.endedGuidance && this.controllerUuid != null) {
                this.registerActive();
            }
            this.updateGuidanceLink();
            // updateGuidanceLink discards the missile when the controller is invalid, which sets
            // terminalResolved; flying on would move a removed entity.
            if (this.terminalResolved) {
                return;
            }
            this.advanceFlight();
            // The next position is predicted from the velocity that advanceFlight has just set.
            class_243 nextPosition = this.method_73189().method_1019(this.method_18798());
            // When the leading chunk is not loaded, velocity is zeroed so the missile holds
            // position, and snapshots keep flowing. Twenty consecutive stalled updates discard it.
            if (!this.refreshFlightTickets(nextPosition)) {
                this.method_18799(class_243.field_1353);
                MissileDiagnostics.chunkStall();
                if (++this.chunkStallTicks >= 20) {
                    this.inertDiscard();
                    return;
                }
                this.sendSnapshot();
                super.method_5773();
                return;
            }
            this.chunkStallTicks = 0;
            // A true result means the missile has already exploded or been discarded at the impact
            // point.
            if (this.collideBeforeMove(nextPosition)) {
                return;
            }
            if (this.lifeTicks >= MAX_LIFE_TICKS) {
                if (this.isArmed()) {
                    this.explode();
                } else {
                    this.inertDiscard();
                }
                return;
            }
            // Failsafe countdown. enterFailsafe resets failsafeTicks to 0, and the same update
            // increments it, so with failsafeSelfDestructTicks 60 the missile goes on the 60th
            // update counting the one that entered failsafe.
            if (this.linkState == GuidanceLinkState.FAILSAFE) {
                if (++this.failsafeTicks >= PredatorConfig.get().failsafeSelfDestructTicks()) {
                    this.inertDiscard();
                    return;
                }
            }
            this.spawnTrail();
            this.sendSnapshot();
        }
        super.method_5773();
    }

    /**
     * Direct steering needs a CONNECTED or WEAK link and at least one accepted command. LOST,
     * FAILSAFE and a link with no commands yet all use the autopilot branch, which steers toward
     * the insertion target only during the first insertionTicks updates and otherwise steps with
     * zero input.
     */
    private void advanceFlight() {
        MissileFlightModel.State state = this.ensureFlightState();
        MissileFlightModel.Profile profile = this.getWarhead().getFlightProfile();
        state.boosted = this.isBoosting();
        if ((this.linkState == GuidanceLinkState.CONNECTED || this.linkState == GuidanceLinkState.WEAK) && this.lastAcceptedSequence >= 0) {
            MissileFlightModel.stepDirect(state, profile, this.commandAimYaw, this.commandAimPitch);
        } else {
            double yawInput = 0.0;
            double pitchInput = 0.0;
            if (this.lifeTicks <= PredatorConfig.get().insertionTicks() && this.insertionTargetSet) {
                class_243 toTarget = new class_243(this.insertionTargetX - this.method_23317(), this.insertionTargetY - this.method_23318(), this.insertionTargetZ - this.method_23321());
                // Skips steering when the target is within 0.1 blocks, since the squared length is
                // under 0.01, which avoids normalising a near-zero vector.
                if (toTarget.method_1027() > 0.01) {
                    class_243 direction = toTarget.method_1029();
                    // Example: direction (0, 0, 1) gives yaw 0 and pitch 0, direction (-1, 0, 0)
                    // gives yaw 90, and straight down (0, -1, 0) gives pitch 90, so positive pitch
                    // points downward.
                    double targetYaw = Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
                    double targetPitch = Math.toDegrees(Math.asin(-direction.field_1351));
                    yawInput = MissileFlightModel.controlForAngle(state.yaw, targetYaw, 24.0);
                    pitchInput = MissileFlightModel.controlForAngle(state.pitch, targetPitch, 20.0);
                }
            }
            MissileFlightModel.step(state, profile, yawInput, pitchInput);
        }
        // The entity rotation mirrors the flight state every update so that snapshots and velocity
        // agree.
        this.method_36456((float) state.yaw);
        this.method_36457((float) state.pitch);
        this.applyFlightVelocity();
    }

    /**
     * Lazy fallback for a missile that never had initializeFlight. It takes the current rotation
     * and the length of the current motion, floored at 0.1 so speed is never zero.
     */
    private MissileFlightModel.State ensureFlightState() {
        if (this.flightState == null) {
            double speed = Math.max(0.1, this.method_18798().method_1033());
            this.flightState = new MissileFlightModel.State(this.method_36454(), this.method_36455(), 0.0, 0.0, speed);
        }
        return this.flightState;
    }

    /**
     * Velocity is always derived from the state: the direction built from pitch and yaw by
     * class_243.method_1030, normalised, then scaled by speed.
     */
    private void applyFlightVelocity() {
        MissileFlightModel.State state = this.ensureFlightState();
        this.method_18799(class_243.method_1030((float) state.pitch, (float) state.yaw).method_1029().method_1021(state.speed));
    }

    /**
     * Does nothing once in failsafe or off a class_3218 level. A controller who is missing, dead
     * or in another level causes an immediate inert discard rather than the failsafe path.
     */
    private void updateGuidanceLink() {
        if (this.linkState == GuidanceLinkState.FAILSAFE || !(this.method_73183() instanceof class_3218 serverWorld)) {
            return;
        }
        PredatorConfig config = PredatorConfig.get();
        class_3222 controller = this.controllerUuid == null ? null : serverWorld.method_8503().method_3760().method_14602(this.controllerUuid);
        boolean validController = controller != null && controller.method_5805() && controller.method_51469() == serverWorld;
        if (!validController) {
            this.inertDiscard();
            return;
        }
        int commandAge = this.lifeTicks - this.lastCommandServerTick;
        double distance = validController ? controller.method_73189().method_1022(this.method_73189()) : Double.POSITIVE_INFINITY;
        // Line of sight is re-tested every 10 updates from controller.method_33571 to the missile,
        // and the cached result is reused in between.
        if (validController && config.signalOcclusionEnabled() && this.lifeTicks >= this.nextOcclusionCheckTick) {
            this.nextOcclusionCheckTick = this.lifeTicks + 10;
            class_239 hit = serverWorld.method_17742(new class_3959(controller.method_33571(), this.method_73189(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, controller));
            // A hit counts only if it lies clearly nearer than the missile. Example: with the
            // missile 10 blocks away (squared 100), a hit at 9.9 (98.01 + 1 = 99.01) occludes,
            // while a hit at 9.96 (99.2 + 1 = 100.2) does not.
            this.occludedSignal = hit.method_17783() != class_239.class_240.field_1333
                && hit.method_17784().method_1025(controller.method_33571()) + 1.0 < this.method_73189().method_1025(controller.method_33571());
        }
        // Occlusion adds range instead of cutting the link outright. Example: maximumGuidanceRange
        // 256 with penalty 0.25 adds 64 blocks to the distance used below.
        double effectiveDistance = distance + (this.occludedSignal
            ? config.maximumGuidanceRange() * config.signalOcclusionPenalty() : 0.0);
        boolean hardLoss = MissileMechanics.hardLinkLoss(validController, commandAge, config.commandLostTicks(), effectiveDistance, config.connectionLossRange());
        boolean hardCutoff = effectiveDistance > config.maximumGuidanceRange();
        // WEAK is only a label here, and flight still follows commands. It applies when commands
        // are older than commandWeakTicks, the effective distance exceeds signalWarningRange, or
        // the signal is occluded.
        boolean weak = commandAge > config.commandWeakTicks() || effectiveDistance > config.signalWarningRange() || this.occludedSignal;
        if (hardLoss) {
            this.linkState = GuidanceLinkState.LOST;
            // Example: with connectionLossGraceTicks 40, failsafe comes after 40 lost updates
            // inside maximum range but after 20 beyond it.
            this.connectionLossTicks += hardCutoff ? 2 : 1;
            if (this.connectionLossTicks >= config.connectionLossGraceTicks()) {
                this.enterFailsafe(false);
            }
        } else {
            // Recovery drains 2 per good update, so short dropouts clear faster than they built
            // up.
            this.connectionLossTicks = Math.max(0, this.connectionLossTicks - 2);
            this.linkState = weak ? GuidanceLinkState.WEAK : GuidanceLinkState.CONNECTED;
        }
    }

    /**
     * Idempotent. Entering failsafe ends guidance for the client at once, while the missile keeps
     * flying uncontrolled until the countdown in method_5773 expires.
     */
    private void enterFailsafe(boolean operatorAbort) {
        if (this.linkState == GuidanceLinkState.FAILSAFE) {
            return;
        }
        this.linkState = GuidanceLinkState.FAILSAFE;
        this.failsafeTicks = 0;
        MissileDiagnostics.failsafe();
        this.endGuidance();
    }

    /**
     * Samples the missile position along its horizontal heading in 16-block steps, from one step
     * behind to chunkLookAhead steps ahead, plus the chunk of the next position. Example:
     * chunkLookAhead 3 samples offsets -16, 0, 16, 32 and 48. A near-vertical flight, with squared
     * horizontal length under 0.00001, falls back to heading +Z.
     */
    private boolean refreshFlightTickets(class_243 nextPosition) {
        if (this.method_73183() instanceof class_3218 serverWorld) {
            PredatorConfig config = PredatorConfig.get();
            class_243 velocity = this.method_18798();
            class_243 horizontal = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
            if (horizontal.method_1027() < 0.00001) {
                horizontal = new class_243(0.0, 0.0, 1.0);
            }
            horizontal = horizontal.method_1029();
            Set<class_1923> desired = new HashSet<>();
            for (int step = -1; step <= config.chunkLookAhead(); ++step) {
                class_243 sample = this.method_73189().method_1019(horizontal.method_1021(step * 16.0));
                desired.add(new class_1923(class_2338.method_49638(sample)));
            }
            desired.add(new class_1923(class_2338.method_49638(nextPosition)));
            // Newly wanted chunks take one shared reference each, and every wanted chunk has its
            // last-wanted tick refreshed.
            for (class_1923 chunk : desired) {
                this.ticketLastDesiredTick.put(chunk, this.lifeTicks);
                if (this.activeTickets.add(chunk)) {
                    acquireForcedChunk(serverWorld, chunk.field_9181, chunk.field_9180);
                }
            }
            // Iterates a copy because entries are removed inside the loop. A chunk is released
            // only after it has gone unwanted for more than chunkRetentionTicks updates, which
            // avoids release-and-reacquire churn while turning.
            for (class_1923 old : Set.copyOf(this.activeTickets)) {
                int lastDesired = this.ticketLastDesiredTick.getOrDefault(old, 0);
                if (!desired.contains(old) && this.lifeTicks - lastDesired > config.chunkRetentionTicks()) {
                    releaseForcedChunk(serverWorld, old.field_9181, old.field_9180);
                    this.activeTickets.remove(old);
                    this.ticketLastDesiredTick.remove(old);
                }
            }
            // The result reports only whether the next position's chunk is loaded. On a level that
            // is not class_3218, no tickets are taken and flight is never stalled.
            class_1923 leading = new class_1923(class_2338.method_49638(nextPosition));
            serverWorld.method_8497(leading.field_9181, leading.field_9180);
            return serverWorld.method_8393(leading.field_9181, leading.field_9180);
        }
        return true;
    }

    /**
     * Clears both collections after releasing, so a second call, for example from method_5650
     * after explode, releases nothing twice.
     */
    private void releaseFlightTickets() {
        if (this.method_73183() instanceof class_3218 serverWorld) {
            for (class_1923 chunk : this.activeTickets) {
                releaseForcedChunk(serverWorld, chunk.field_9181, chunk.field_9180);
            }
        }
        this.activeTickets.clear();
        this.ticketLastDesiredTick.clear();
    }

    /**
     * The key includes the level, so the same chunk coordinates in different levels are counted
     * separately.
     */
    private record ForcedChunk(class_3218 level, int chunkX, int chunkZ) {
    }

    /**
     * forcedByMissile records whether this class switched forcing on, so chunks forced by
     * something else are never un-forced here. references counts holders across all missiles.
     */
    private static final class ForceState {
        private final boolean forcedByMissile;
        private int references;

        private ForceState(boolean forcedByMissile) {
            this.forcedByMissile = forcedByMissile;
        }
    }

    /**
     * Only the first acquisition of a key checks the level's method_17984 set and forces the chunk
     * if it was not already in it. Every call adds one reference.
     */
    private static synchronized void acquireForcedChunk(class_3218 level, int chunkX, int chunkZ) {
        ForcedChunk key = new ForcedChunk(level, chunkX, chunkZ);
        ForceState state = FORCED_CHUNKS.get(key);
        if (state == null) {
            boolean alreadyForced = level.method_17984().contains(class_1923.method_8331(chunkX, chunkZ));
            if (!alreadyForced) {
                level.method_17988(chunkX, chunkZ, true);
            }
            state = new ForceState(!alreadyForced);
            FORCED_CHUNKS.put(key, state);
        }
        level.method_8497(chunkX, chunkZ);
        ++state.references;
    }

    /**
     * Releasing an unknown key is a no-op. Example: two missiles sharing a chunk raise references
     * to 2; the first release leaves 1, and the second drops it to 0, un-forcing the chunk if this
     * class forced it and removing the key.
     */
    private static synchronized void releaseForcedChunk(class_3218 level, int chunkX, int chunkZ) {
        ForcedChunk key = new ForcedChunk(level, chunkX, chunkZ);
        ForceState state = FORCED_CHUNKS.get(key);
        if (state == null) {
            return;
        }
        if (--state.references <= 0) {
            if (state.forcedByMissile) {
                level.method_17988(chunkX, chunkZ, false);
            }
            FORCED_CHUNKS.remove(key);
        }
    }

    /**
     * Runs a block sweep and an entity sweep over this update's path. Once armed, the entity box
     * grows by proximityFuseRadius in addition to the 0.10 margin, so near misses can trigger. The
     * entity hit wins only when its squared distance is below the squared block travel distance.
     * The missile is moved to the chosen point before it explodes or is discarded.
     */
    private boolean collideBeforeMove(class_243 nextPosition) {
        class_243 start = this.method_73189();
        SweptBlockImpact blockImpact = this.findSweptBlockImpact(start, nextPosition);
        double proximity = this.isArmed() ? PredatorConfig.get().proximityFuseRadius() : 0.0;
        class_238 sweep = this.method_5829().method_18804(this.method_18798()).method_1014(0.10 + proximity);
        class_3966 entityImpact = class_1675.method_18077(this.method_73183(), this, start, nextPosition, sweep, this::method_26958);
        boolean entityFirst = entityImpact != null
            && entityImpact.method_17783() != class_239.class_240.field_1333
            && (blockImpact == null || start.method_1025(entityImpact.method_17784()) < blockImpact.travelDistance() * blockImpact.travelDistance());
        if (!entityFirst && blockImpact == null) {
            return false;
        }
        this.method_33574(entityFirst ? entityImpact.method_17784() : blockImpact.centerPosition());
        if (this.isArmed()) {
            this.explode();
        } else {
            this.inertDiscard();
        }
        return true;
    }

    private record SweptBlockImpact(class_243 centerPosition, double travelDistance) {
    }

    /**
     * Tests evenly spaced fractions of the path. At the first blocked sample it bisects 7 times
     * between the last free fraction and the blocked one. Example: with 10 substeps and a hit at
     * 0.3 after a free 0.2, the bracket shrinks to 0.1/128, about 0.00078. The blocked side is
     * returned, and zero-length travel yields null.
     */
    private SweptBlockImpact findSweptBlockImpact(class_243 start, class_243 end) {
        class_243 travel = end.method_1020(start);
        double length = travel.method_1033();
        if (length < 0.0000001) {
            return null;
        }
        // MissileMechanics.collisionSubsteps gets the travel length, a 0.16 spacing and the
        // configured maximum, and its result is also reported to MissileDiagnostics.
        int steps = MissileMechanics.collisionSubsteps(length, 0.16, PredatorConfig.get().maximumCollisionSubsteps());
        MissileDiagnostics.collisionSubsteps(steps);
        double previous = 0.0;
        for (int step = 1; step <= steps; ++step) {
            double current = (double) step / steps;
            if (this.bodyCollidesAt(start, travel, current)) {
                // bisect between the last free and the first blocked fraction
                double low = previous;
                double high = current;
                for (int iteration = 0; iteration < 7; ++iteration) {
                    double middle = (low + high) * 0.5;
                    if (this.bodyCollidesAt(start, travel, middle)) {
                        high = middle;
                    } else {
                        low = middle;
                    }
                }
                return new SweptBlockImpact(start.method_1019(travel.method_1021(high)), length * high);
            }
            previous = current;
        }
        return null;
    }

    /**
     * The current bounding box is translated to the sample point. Any of four tests counts as a
     * hit: the method_8621 test failing for the block, the centre more than 4 below method_31607,
     * the block's method_8316 not being method_15769, or method_8587 rejecting the translated box.
     */
    private boolean bodyCollidesAt(class_243 start, class_243 travel, double fraction) {
        class_243 center = start.method_1019(travel.method_1021(fraction));
        class_243 offset = center.method_1020(start);
        class_238 body = this.method_5829().method_997(offset);
        class_2338 blockPos = class_2338.method_49638(center);
        if (!this.method_73183().method_8621().method_11952(blockPos)) {
            return true;
        }
        if (center.field_1351 < this.method_73183().method_31607() - 4.0) {
            return true;
        }
        if (!this.method_73183().method_8316(blockPos).method_15769()) {
            return true;
        }
        return !this.method_73183().method_8587(this, body);
    }

    @Override
    protected void method_7488(class_239 hitResult) {
        super.method_7488(hitResult);
        if (!this.method_73183().method_8608() && hitResult.method_17783() != class_239.class_240.field_1333 && this.method_5805()) {
            if (this.isArmed()) {
                this.explode();
            } else {
                this.inertDiscard();
            }
        }
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        return super.method_26958(entity) && (this.controllerUuid == null || !this.controllerUuid.equals(entity.method_5667()));
    }

    /**
     * The terminalResolved guard makes it run at most once. Power is scaled by config, and with
     * terrain damage disabled the source type is forced to field_40888. The detonation payload
     * goes out before endGuidance, so the controller receives it before the end payload.
     */
    private void explode() {
        if (this.method_73183().method_8608() || !this.method_5805() || this.terminalResolved) {
            return;
        }
        this.terminalResolved = true;
        PredatorConfig config = PredatorConfig.get();
        MissileWarhead warhead = this.getWarhead();
        float power = config.scaleExplosionPower(warhead.getExplosionPower());
        class_1937.class_7867 sourceType = config.allowTerrainDamage() ? warhead.getSourceType() : class_1937.class_7867.field_40888;
        class_3222 controller = this.getController();
        this.sendDetonation();
        this.endGuidance();
        this.spawnExplosionDebris(power);
        this.method_73183().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
            ModSounds.DETONATE.get(), class_3419.field_15248, 1.45F, 1.0F);
        this.method_73183().method_55117(this, this.method_73183().method_48963().method_48819(this, controller),
            new MissileExplosionBehavior(controller, config), this.method_23317(), this.method_23318(), this.method_23321(), power, false, sourceType);
        this.releaseFlightTickets();
        this.method_31472();
    }

    /**
     * Returns null when there is no controller UUID, the level is not class_3218, or the player
     * lookup finds no one.
     */
    private class_3222 getController() {
        return this.controllerUuid == null || !(this.method_73183() instanceof class_3218 serverWorld)
            ? null : serverWorld.method_8503().method_3760().method_14602(this.controllerUuid);
    }

    /**
     * Ends the flight without a blast. terminalResolved makes any later method_5773 call, or
     * explode, return early.
     */
    private void inertDiscard() {
        this.terminalResolved = true;
        this.endGuidance();
        this.releaseFlightTickets();
        this.method_31472();
    }

    /**
     * Sent only while guidance is active and only on updates divisible by snapshotIntervalTicks.
     * Example: an interval of 2 sends on even lifeTicks. The last accepted sequence is echoed back
     * to the client.
     */
    private void sendSnapshot() {
        PredatorConfig config = PredatorConfig.get();
        if (this.endedGuidance || this.lifeTicks % config.snapshotIntervalTicks() != 0) {
            return;
        }
        class_3222 controller = this.getController();
        if (controller == null) return;
        MissileFlightModel.State state = this.ensureFlightState();
        class_243 velocity = this.method_18798();
        ModPayloads.sendToPlayer(controller, new MissileStateS2CPayload(this.method_5628(), this.sessionId, this.lastAcceptedSequence, this.lifeTicks,
            this.method_23317(), this.method_23318(), this.method_23321(),
            velocity.field_1352, velocity.field_1351, velocity.field_1350,
            (float) state.yaw, (float) state.pitch, (float) state.yawRate, (float) state.pitchRate, (float) state.speed,
            this.linkState.ordinal(), this.lifeTicks, this.isArmed(), this.isBoosting()));
        MissileDiagnostics.snapshot();
    }

    /**
     * Registers first, so getActiveMissile finds this missile as soon as the client starts
     * guiding. The payload goes to the given player, along with the launch origin and warhead
     * ordinal.
     */
    public void sendStartGuidance(class_3222 player) {
        if (!this.registeredActive && !this.endedGuidance) {
            this.registerActive();
        }
        MissileFlightModel.State state = this.ensureFlightState();
        ModPayloads.sendToPlayer(player, new StartGuidanceS2CPayload(this.method_5628(), this.sessionId, (float) state.yaw, (float) state.pitch,
            this.method_23317(), this.method_23318(), this.method_23321(), (float) state.speed,
            this.getWarhead().ordinal(), this.launchX, this.launchY, this.launchZ));
    }

    private void sendDetonation() {
        class_3222 controller = this.getController();
        if (controller != null) {
            ModPayloads.sendToPlayer(controller, new DetonateGuidanceS2CPayload(this.method_5628(), this.method_23317(), this.method_23318(), this.method_23321()));
        }
    }

    /**
     * The registry entry is removed only while it still names this session, so a newer missile of
     * the same controller keeps its entry. This part runs on every call, while the end payload is
     * sent at most once.
     */
    private void endGuidance() {
        if (this.controllerUuid != null) {
            ActiveMissile active = ACTIVE_MISSILES.get(this.controllerUuid);
            if (active != null && active.sessionId().equals(this.sessionId)) {
                ACTIVE_MISSILES.remove(this.controllerUuid, active);
            }
        }
        if (this.endedGuidance || this.controllerUuid == null || !(this.method_73183() instanceof class_3218 serverWorld)) {
            return;
        }
        this.endedGuidance = true;
        class_3222 player = serverWorld.method_8503().method_3760().method_14602(this.controllerUuid);
        if (player != null) {
            ModPayloads.sendToPlayer(player, new EndGuidanceS2CPayload(this.method_5628()));
        }
    }

    /**
     * Emits trail particles every other update, or every update while boosting. The nozzle point
     * sits 0.65 blocks behind the position along the velocity, and boost adds a second particle
     * type and doubles the count.
     */
    private void spawnTrail() {
        if (!(this.method_73183() instanceof class_3218 serverWorld) || (!this.isBoosting() && this.lifeTicks % 2 != 0)) {
            return;
        }
        class_243 nozzle = this.method_73189().method_1020(this.method_18798().method_1029().method_1021(0.65));
        serverWorld.method_65096(class_2398.field_11251, nozzle.field_1352, nozzle.field_1351, nozzle.field_1350,
            this.isBoosting() ? 2 : 1, 0.025, 0.025, 0.025, 0.006);
        if (this.isBoosting()) {
            serverWorld.method_65096(class_2398.field_27783, nozzle.field_1352, nozzle.field_1351, nozzle.field_1350,
                1, 0.012, 0.012, 0.012, 0.003);
        }
    }

    private void spawnExplosionDebris(float power) {
        if (!(this.method_73183() instanceof class_3218 serverWorld)) {
            return;
        }
        // Example: power 4 gives a spread of 0.72, while power 2 gives 0.36, which is raised to
        // the 0.6 floor.
        double spread = Math.max(0.6, power * 0.18);
        serverWorld.method_65096(class_2398.field_11221, this.method_23317(), this.method_23318(), this.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
        serverWorld.method_65096(class_2398.field_11204, this.method_23317(), this.method_23318(), this.method_23321(), 55, spread, spread * 0.5, spread, 0.08);
        serverWorld.method_65096(class_2398.field_11237, this.method_23317(), this.method_23318(), this.method_23321(), 36, spread, spread * 0.6, spread, 0.06);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        this.endGuidance();
        this.releaseFlightTickets();
        LIVE_MISSILES.remove(this.sessionId);
        LIVE_ENTITIES.remove(this.sessionId, this);
        super.method_5650(reason);
    }

    @Override
    public void method_5749(class_11368 tag) {
        super.method_5749(tag);
        // Missing keys fall back to 0 or false. A restored missile is flagged recoveredSession and
        // is discarded on its next update, so these values mainly keep the entity consistent until
        // then.
        this.lifeTicks = tag.method_71424("LifeTicks", 0);
        this.connectionLossTicks = tag.method_71424("ConnectionLossTicks", 0);
        this.failsafeTicks = tag.method_71424("FailsafeTicks", 0);
        this.lastAcceptedSequence = tag.method_71424("LastAcceptedSequence", 0);
        this.lastCommandServerTick = tag.method_71424("LastCommandServerTick", 0);
        this.setWarhead(MissileWarhead.byId(tag.method_71428("Warhead", "")));
        this.controllerUuid = tag.method_71426("Controller", class_4844.field_25122).orElse(this.controllerUuid);
        this.sessionId = tag.method_71426("Session", class_4844.field_25122).orElse(this.sessionId);
        // The launch origin is restored only when all three coordinates are present. Insertion
        // checks only InsertionX and defaults the other two to 0.0.
        if (tag.method_71426("LaunchX", Codec.DOUBLE).isPresent()
            && tag.method_71426("LaunchY", Codec.DOUBLE).isPresent()
            && tag.method_71426("LaunchZ", Codec.DOUBLE).isPresent()) {
            this.launchX = tag.method_71422("LaunchX", 0.0);
            this.launchY = tag.method_71422("LaunchY", 0.0);
            this.launchZ = tag.method_71422("LaunchZ", 0.0);
            this.launchOriginSet = true;
        }
        if (tag.method_71426("InsertionX", Codec.DOUBLE).isPresent()) {
            this.insertionTargetX = tag.method_71422("InsertionX", 0.0);
            this.insertionTargetY = tag.method_71422("InsertionY", 0.0);
            this.insertionTargetZ = tag.method_71422("InsertionZ", 0.0);
            this.insertionTargetSet = true;
        }
        // Speed is floored at 0.1 as in ensureFlightState, so a missing or zero saved speed never
        // yields a stationary state.
        this.flightState = new MissileFlightModel.State(
            tag.method_71422("FlightYaw", 0.0), tag.method_71422("FlightPitch", 0.0),
            tag.method_71422("YawRate", 0.0), tag.method_71422("PitchRate", 0.0),
            Math.max(0.1, tag.method_71422("FlightSpeed", 0.0))
        );
        this.linkState = GuidanceLinkState.byIndex(tag.method_71424("LinkState", 0));
        // A saved FAILSAFE link counts as ended guidance even when EndedGuidance was not stored.
        this.endedGuidance = tag.method_71433("EndedGuidance", false) || this.linkState == GuidanceLinkState.FAILSAFE;
        this.field_6011.method_12778(BOOSTING, tag.method_71433("Boosting", false));
        this.flightState.boosted = this.isBoosting();
        this.commandAimYaw = this.flightState.yaw;
        this.commandAimPitch = this.flightState.pitch;
        this.recoveredSession = true;
    }

    @Override
    public void method_5652(class_11372 tag) {
        super.method_5652(tag);
        MissileFlightModel.State state = this.ensureFlightState();
        tag.method_71465("LifeTicks", this.lifeTicks);
        tag.method_71465("ConnectionLossTicks", this.connectionLossTicks);
        tag.method_71465("FailsafeTicks", this.failsafeTicks); tag.method_71465("LastAcceptedSequence", this.lastAcceptedSequence);
        tag.method_71465("LastCommandServerTick", this.lastCommandServerTick);
        tag.method_71465("LinkState", this.linkState.ordinal());
        tag.method_71472("EndedGuidance", this.endedGuidance);
        tag.method_71472("Boosting", this.isBoosting());
        tag.method_71469("Warhead", this.getWarhead().getId());
        tag.method_71463("FlightYaw", state.yaw);
        tag.method_71463("FlightPitch", state.pitch);
        tag.method_71463("YawRate", state.yawRate);
        tag.method_71463("PitchRate", state.pitchRate);
        tag.method_71463("FlightSpeed", state.speed);
        if (this.controllerUuid != null) tag.method_71468("Controller", class_4844.field_25122, this.controllerUuid);
        tag.method_71468("Session", class_4844.field_25122, this.sessionId);
        if (this.launchOriginSet) {
            tag.method_71463("LaunchX", this.launchX);
            tag.method_71463("LaunchY", this.launchY);
            tag.method_71463("LaunchZ", this.launchZ);
        }
        if (this.insertionTargetSet) {
            tag.method_71463("InsertionX", this.insertionTargetX);
            tag.method_71463("InsertionY", this.insertionTargetY);
            tag.method_71463("InsertionZ", this.insertionTargetZ);
        }
    }

    /**
     * Holds the world, the numeric entity id and the session; getActiveMissile resolves the id in
     * that world and checks the session still matches.
     */
    private record ActiveMissile(class_3218 world, int entityId, UUID sessionId) {
    }
}
