/*
 * Server-side guided projectile that one player steers with aim commands, flying under a flight
 * model until it hits something, runs out of life, loses its link or is detonated. Each server
 * tick runs in a fixed order: lifetime check, registration, guidance-link evaluation, flight step,
 * chunk forcing along the path ahead, swept collision, failsafe countdown, then trail particles
 * and a state snapshot to the controller. Static maps shared by all missiles track which player
 * owns which missile, how many missiles count against the configured cap, and reference counts for
 * chunks forced along flight paths. Terminal tick paths go through explode or inertDiscard, and
 * remove repeats the cleanup for removals made elsewhere.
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

import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileDiagnostics_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel_neoforge.Profile_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel_neoforge.State_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileMechanics_neoforge;
import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.GuidanceActions_neoforge;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.ModPayloads_neoforge;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.registry.ModSounds_neoforge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GuidedMissileEntity_neoforge extends ThrowableItemProjectile {
    /**
     * Lifetime cap in server ticks, counted from the first server tick; tick discards the missile
     * inertly once lifeTicks reaches it.
     */
    public static final int MAX_LIFE_TICKS = 320;
    public static final int LIFE_WARNING_TICKS = 100;

    /**
     * The warhead is held as its enum ordinal in synced entity data so clients see it; getWarhead
     * maps it back through byIndex.
     */
    private static final EntityDataAccessor<Integer> WARHEAD = SynchedEntityData.defineId(GuidedMissileEntity_neoforge.class, EntityDataSerializers.INT);
    /**
     * Only acceptControl (which can only turn it on) and save loading write this flag;
     * advanceFlight copies it into the flight state every tick.
     */
    private static final EntityDataAccessor<Boolean> BOOSTING = SynchedEntityData.defineId(GuidedMissileEntity_neoforge.class, EntityDataSerializers.BOOLEAN);

    /**
     * Keyed by controller UUID, so each player has at most one registered session; entries hold
     * level, entity id and session id and are checked lazily in getActiveMissile.
     */
    private static final ConcurrentMap<UUID, ActiveMissile_neoforge> ACTIVE_MISSILES = new ConcurrentHashMap<>();
    /**
     * Session ids of registered missiles; its size is what hasServerCapacity compares with the
     * concurrency limit.
     */
    private static final Set<UUID> LIVE_MISSILES = ConcurrentHashMap.newKeySet();
    /**
     * Lets clearServerState reach every registered missile so it can discard each one.
     */
    private static final ConcurrentMap<UUID, GuidedMissileEntity_neoforge> LIVE_ENTITIES = new ConcurrentHashMap<>();
    /**
     * Shared by all missiles and levels and read or written only inside the synchronized static
     * methods, so reference counts stay consistent.
     */
    private static final Map<ForcedChunk_neoforge, ForceState_neoforge> FORCED_CHUNKS = new java.util.HashMap<>();

    private UUID controllerUuid;
    /**
     * A fresh random id per instance, replaced by the stored one on load; commands and active-map
     * entries must carry this id to match.
     */
    private UUID sessionId = UUID.randomUUID();
    private State_neoforge flightState;
    private double commandAimYaw;
    private double commandAimPitch;
    private int lifeTicks;
    /**
     * -1 means no command has been accepted yet; advanceFlight steers directly only once this is 0
     * or more.
     */
    private int lastAcceptedSequence = -1;
    private int lastClientTick = -1;
    /**
     * lifeTicks at the last accepted command; lifeTicks minus this is the command age used by
     * updateGuidanceLink.
     */
    private int lastCommandServerTick;
    /**
     * Start of the current 20-tick rate-limit window and the number of commands counted in it.
     */
    private int packetWindowStartTick;
    private int packetsThisWindow;
    /**
     * Grows while the link is hard lost (by 2 beyond maximum range, else by 1) and shrinks by 2
     * per healthy tick; reaching the grace limit enters failsafe.
     */
    private int connectionLossTicks;
    private int failsafeTicks;
    private GuidanceLinkState_neoforge linkState = GuidanceLinkState_neoforge.CONNECTED;
    /**
     * Set once guidance has ended for the controller; it stops re-registration, snapshots and
     * further commands.
     */
    private boolean endedGuidance;
    /**
     * Set when explode or inertDiscard starts, so later ticks and commands do nothing and the
     * missile cannot detonate twice.
     */
    private boolean terminalResolved;
    /**
     * Set only when loading from save, so a restored missile is discarded on its first server tick
     * instead of resuming flight.
     */
    private boolean recoveredSession;
    /**
     * Consecutive ticks in which the chunk at the next position was not loaded; 20 in a row
     * discards the missile.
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
     * Cached result of the line-of-sight test, refreshed at most every 10 ticks from
     * nextOcclusionCheckTick.
     */
    private boolean occludedSignal;
    private int nextOcclusionCheckTick;
    /**
     * Chunks on which this missile holds one reference in FORCED_CHUNKS, and the last tick each
     * was wanted, used for delayed release.
     */
    private final Set<ChunkPos> activeTickets = new HashSet<>();
    private final Map<ChunkPos, Integer> ticketLastDesiredTick = new HashMap<>();

    public GuidedMissileEntity_neoforge(EntityType<? extends GuidedMissileEntity_neoforge> entityType, Level level) {
        super(entityType, level);
        // Gravity is off because applyFlightVelocity sets the whole velocity from the flight state
        // every tick.
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New missiles start with the standard warhead and no boost until setWarhead or a boost
        // command changes them.
        builder.define(WARHEAD, MissileWarhead_neoforge.STANDARD.ordinal());
        builder.define(BOOSTING, false);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIREWORK_ROCKET;
    }

    /**
     * Records the controller and takes the player's position as launch origin, which is saved and
     * sent to the client in the start-guidance payload.
     */
    public void setController(ServerPlayer player) {
        this.controllerUuid = player.getUUID();
        this.setOwner(player);
        this.launchX = player.getX();
        this.launchY = player.getY();
        this.launchZ = player.getZ();
        this.launchOriginSet = true;
    }

    /**
     * Point the missile steers toward on its own during the insertion phase, before any operator
     * command has been accepted.
     */
    public void setInsertionTarget(Vec3 target) {
        this.insertionTargetX = target.x;
        this.insertionTargetY = target.y;
        this.insertionTargetZ = target.z;
        this.insertionTargetSet = true;
    }

    /**
     * Speed comes from the current warhead's profile; the commanded aim is set to the initial
     * heading so direct steering holds course until a command arrives. If setWarhead runs later,
     * it reapplies the launch speed only while lifeTicks is still 0.
     */
    public void initializeFlight(float yaw, float pitch) {
        Profile_neoforge profile = this.getWarhead().getFlightProfile();
        this.flightState = new State_neoforge(yaw, pitch, 0.0, 0.0, profile.launchSpeed());
        this.commandAimYaw = this.flightState.yaw;
        this.commandAimPitch = this.flightState.pitch;
        this.setYRot((float) this.flightState.yaw);
        this.setXRot((float) this.flightState.pitch);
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

    public GuidanceLinkState_neoforge getLinkState() {
        return this.linkState;
    }

    /**
     * These getters go through ensureFlightState, so they work even before initializeFlight has
     * been called.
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
        return this.entityData.get(BOOSTING);
    }

    /**
     * Arming depends only on age: if getArmingTicks returned 10, the missile would be armed from
     * its tenth server tick on.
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
     * Returns false when no controller was ever set.
     */
    public boolean isController(ServerPlayer player) {
        return this.controllerUuid != null && this.controllerUuid.equals(player.getUUID());
    }

    public boolean acceptsSession(UUID candidate) {
        return candidate != null && candidate.equals(this.sessionId);
    }

    public static boolean hasActiveMissile(ServerPlayer player) {
        return getActiveMissile(player) != null;
    }

    /**
     * An entry counts only if the entity still exists in the recorded level, is alive, has not
     * ended guidance, belongs to this player, shares the player's level and matches the stored
     * session. Otherwise the stale entry is removed with the two-argument remove, so an entry
     * replaced concurrently by a newer missile is left intact.
     */
    public static GuidedMissileEntity_neoforge getActiveMissile(ServerPlayer player) {
        ActiveMissile_neoforge active = ACTIVE_MISSILES.get(player.getUUID());
        if (active == null) return null;
        if (active.world().getEntity(active.entityId()) instanceof GuidedMissileEntity_neoforge missile
                && missile.isAlive()
                && !missile.endedGuidance
                && missile.isController(player)
                && player.level() == active.world()
                && missile.acceptsSession(active.sessionId())) {
            return missile;
        }
        ACTIVE_MISSILES.remove(player.getUUID(), active);
        return null;
    }

    /**
     * Counts registered sessions, not spawned entities, so a missile is only counted once
     * registerActive has run.
     */
    public static boolean hasServerCapacity() {
        return LIVE_MISSILES.size() < PredatorConfig_neoforge.get().maximumConcurrentMissiles();
    }

    public static int getActiveMissileCount() {
        return LIVE_MISSILES.size();
    }

    /**
     * Values are copied first because inertDiscard reaches remove, which deletes from
     * LIVE_ENTITIES during the loop. Chunk entries still left afterwards are unforced only where
     * this mod did the forcing, then the map is emptied. Being synchronized on the class, it
     * cannot interleave with acquireForcedChunk or releaseForcedChunk.
     */
    public static synchronized void clearServerState() {
        for (GuidedMissileEntity_neoforge missile : java.util.Set.copyOf(LIVE_ENTITIES.values())) {
            missile.inertDiscard();
        }
        LIVE_ENTITIES.clear();
        ACTIVE_MISSILES.clear();
        LIVE_MISSILES.clear();
        for (var entry : FORCED_CHUNKS.entrySet()) {
            ForcedChunk_neoforge chunk = entry.getKey();
            if (entry.getValue().forcedByMissile) {
                chunk.level().setChunkForced(chunk.chunkX(), chunk.chunkZ(), false);
            }
        }
        FORCED_CHUNKS.clear();
    }

    /**
     * Only runs on the server with a controller set; it replaces any earlier entry for the same
     * player, so a newer missile takes over that player's slot.
     */
    private void registerActive() {
        if (this.controllerUuid != null && this.level() instanceof ServerLevel serverWorld) {
            ACTIVE_MISSILES.put(this.controllerUuid, new ActiveMissile_neoforge(serverWorld, this.getId(), this.sessionId));
            LIVE_MISSILES.add(this.sessionId);
            LIVE_ENTITIES.put(this.sessionId, this);
            this.registeredActive = true;
        }
    }

    /**
     * Checks every precondition before touching state: matching controller and session, both
     * alive, same level, player not riding, only action bits 1, 2 and 4, a sequence and client
     * tick ordered after the last accepted ones, and finite angles. Failures are counted in
     * diagnostics and return false.
     */
    public boolean acceptControl(ServerPlayer player, UUID candidateSession, int sequence, int clientTick,
                                 float aimYaw, float aimPitch, int actions) {
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        if (!this.isController(player)
                || !this.acceptsSession(candidateSession)
                || !this.isAlive()
                || this.endedGuidance
                || this.terminalResolved
                || !player.isAlive()
                || player.isPassenger()
                || player.level() != this.level()
                || (actions & ~7) != 0
                || !MissileMechanics_neoforge.isOrderedCommand(this.lastAcceptedSequence, sequence, this.lastClientTick, clientTick)
                || !Float.isFinite(aimYaw)
                || !Float.isFinite(aimPitch)) {
            MissileDiagnostics_neoforge.rejectedCommand();
            return false;
        }
        // Rate limit: count packets in a rolling 20-tick window
        if (this.lifeTicks - this.packetWindowStartTick >= 20) {
            this.packetWindowStartTick = this.lifeTicks;
            this.packetsThisWindow = 0;
        }
        if (++this.packetsThisWindow > config.maximumPacketsPerSecond()) {
            MissileDiagnostics_neoforge.rejectedCommand();
            return false;
        }
        // Sequence, client tick and aim are stored only after all checks pass, so a rejected
        // command never advances the ordering.
        this.lastAcceptedSequence = sequence;
        this.lastClientTick = clientTick;
        this.lastCommandServerTick = this.lifeTicks;
        // Yaw is wrapped into the -180..180 range and pitch is clamped by the flight model before
        // use.
        this.commandAimYaw = Mth.wrapDegrees(aimYaw);
        this.commandAimPitch = MissileFlightModel_neoforge.clampDivePitch(aimPitch);
        MissileDiagnostics_neoforge.acceptedCommand();
        // Bit 1 ends the missile without exploding and returns before the boost or detonation bits
        // are looked at.
        if (GuidanceActions_neoforge.has(actions, 1)) {
            this.inertDiscard();
            return true;
        }
        // Bit 4 turns boost on once; there is no path here that turns it off.
        if (GuidanceActions_neoforge.has(actions, 4) && !this.isBoosting()) {
            this.entityData.set(BOOSTING, true);
            this.ensureFlightState().boosted = true;
        }
        // Bit 2 detonates only when manual detonation is allowed and the missile is armed;
        // otherwise it is ignored, and the command still counts as accepted.
        if (GuidanceActions_neoforge.has(actions, 2) && config.allowManualDetonation() && this.isArmed()) {
            this.explode();
        }
        return true;
    }

    public void setWarhead(MissileWarhead_neoforge warhead) {
        // A null warhead falls back to the standard one.
        MissileWarhead_neoforge safe = warhead == null ? MissileWarhead_neoforge.STANDARD : warhead;
        this.entityData.set(WARHEAD, safe.ordinal());
        // The launch speed is reapplied only before the first tick, so changing the warhead
        // mid-flight keeps the current speed.
        if (this.flightState != null && this.lifeTicks == 0) {
            this.flightState.speed = safe.getFlightProfile().launchSpeed();
        }
    }

    public MissileWarhead_neoforge getWarhead() {
        return MissileWarhead_neoforge.byIndex(this.entityData.get(WARHEAD));
    }

    /**
     * Client-side instances only run the base tick; all flight, guidance and collision logic is
     * server-only.
     */
    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            if (this.recoveredSession || this.terminalResolved) {
                this.inertDiscard();
                return;
            }
            // lifeTicks is incremented before the cap check, so the missile is discarded on the
            // tick it reaches MAX_LIFE_TICKS.
            this.lifeTicks++;
            if (this.lifeTicks >= MAX_LIFE_TICKS) {
                this.inertDiscard();
                return;
            }
            // Registration is deferred to the first tick with a controller unless
            // sendStartGuidance already did it, and is skipped once guidance has ended.
            if (!this.registeredActive && !this.endedGuidance && this.controllerUuid != null) {
                this.registerActive();
            }
            this.updateGuidanceLink();
            // updateGuidanceLink discards the missile when the controller is gone, so this stops
            // the tick before flight is advanced.
            if (this.terminalResolved) return;
            this.advanceFlight();

            // The next position is predicted from the velocity advanceFlight has just set, and
            // both chunk forcing and collision use it.
            Vec3 nextPosition = this.position().add(this.getDeltaMovement());
            // While the leading chunk is missing the missile is held still by zeroing velocity
            // before the base tick, but a snapshot is still sent; 20 such ticks in a row discard
            // it.
            if (!this.refreshFlightTickets(nextPosition)) {
                this.setDeltaMovement(Vec3.ZERO);
                MissileDiagnostics_neoforge.chunkStall();
                if (++this.chunkStallTicks >= 20) {
                    this.inertDiscard();
                    return;
                }
                this.sendSnapshot();
                super.tick();
                return;
            }
            this.chunkStallTicks = 0;
            // A collision has already exploded or discarded the missile, so nothing else may run.
            if (this.collideBeforeMove(nextPosition)) return;
            if (this.lifeTicks >= MAX_LIFE_TICKS) {
                if (this.isArmed()) this.explode();
                else this.inertDiscard();
                return;
            }
            // failsafeTicks only counts in FAILSAFE; when it reaches the configured limit the
            // missile is removed without exploding.
            if (this.linkState == GuidanceLinkState_neoforge.FAILSAFE
                    && ++this.failsafeTicks >= PredatorConfig_neoforge.get().failsafeSelfDestructTicks()) {
                this.inertDiscard();
                return;
            }
            this.spawnTrail();
            this.sendSnapshot();
        }
        // The base projectile tick then applies the velocity chosen above on both sides.
        super.tick();
    }

    /**
     * Uses direct steering toward the commanded aim while the link is CONNECTED or WEAK and a
     * command has been accepted. Otherwise it steps with rate inputs that are zero, except during
     * the insertion phase with a target set, when they turn the nose toward the insertion point.
     */
    private void advanceFlight() {
        State_neoforge state = this.ensureFlightState();
        Profile_neoforge profile = this.getWarhead().getFlightProfile();
        state.boosted = this.isBoosting();
        double yawInput = 0.0;
        double pitchInput = 0.0;
        if ((this.linkState == GuidanceLinkState_neoforge.CONNECTED
                || this.linkState == GuidanceLinkState_neoforge.WEAK)
                && this.lastAcceptedSequence >= 0) {
            MissileFlightModel_neoforge.stepDirect(state, profile, this.commandAimYaw, this.commandAimPitch);
        } else {
            // Without operator input, steer toward the insertion target during the insertion phase
            if (this.lifeTicks <= PredatorConfig_neoforge.get().insertionTicks() && this.insertionTargetSet) {
                Vec3 toTarget = new Vec3(
                        this.insertionTargetX - this.getX(),
                        this.insertionTargetY - this.getY(),
                        this.insertionTargetZ - this.getZ());
                // Below 0.1 blocks from the target no inputs are produced, which also avoids
                // normalizing a near-zero vector.
                if (toTarget.lengthSqr() > 0.01) {
                    Vec3 direction = toTarget.normalize();
                    // Heading angles follow the entity convention: direction (0,0,1) gives yaw 0,
                    // direction (-1,0,0) gives yaw 90, and straight down (dy = -1) gives pitch 90.
                    double targetYaw = Math.toDegrees(Math.atan2(-direction.x, direction.z));
                    double targetPitch = Math.toDegrees(Math.asin(-direction.y));
                    yawInput = MissileFlightModel_neoforge.controlForAngle(state.yaw, targetYaw, 24.0);
                    pitchInput = MissileFlightModel_neoforge.controlForAngle(state.pitch, targetPitch, 20.0);
                }
            }
            MissileFlightModel_neoforge.step(state, profile, yawInput, pitchInput);
        }
        // The entity rotation mirrors the flight state, and velocity is rebuilt from it.
        this.setYRot((float) state.yaw);
        this.setXRot((float) state.pitch);
        this.applyFlightVelocity();
    }

    /**
     * Fallback when no flight state exists: it is built from the current rotation and velocity,
     * with speed floored at 0.1.
     */
    private State_neoforge ensureFlightState() {
        if (this.flightState == null) {
            double speed = Math.max(0.1, this.getDeltaMovement().length());
            this.flightState = new State_neoforge(this.getYRot(), this.getXRot(), 0.0, 0.0, speed);
        }
        return this.flightState;
    }

    /**
     * Velocity is the unit vector for the flight pitch and yaw scaled by speed; for example pitch
     * 0, yaw 0 and speed 2 give (0, 0, 2).
     */
    private void applyFlightVelocity() {
        State_neoforge state = this.ensureFlightState();
        this.setDeltaMovement(Vec3.directionFromRotation((float) state.pitch, (float) state.yaw)
                .normalize()
                .scale(state.speed));
    }

    /**
     * Does nothing once in FAILSAFE. A controller that is offline, dead or in another level ends
     * the missile at once instead of counting toward link loss.
     */
    private void updateGuidanceLink() {
        if (this.linkState == GuidanceLinkState_neoforge.FAILSAFE || !(this.level() instanceof ServerLevel serverWorld)) return;
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        ServerPlayer controller = this.controllerUuid == null
                ? null
                : serverWorld.getServer().getPlayerList().getPlayer(this.controllerUuid);
        boolean validController = controller != null && controller.isAlive() && controller.level() == serverWorld;
        if (!validController) {
            this.inertDiscard();
            return;
        }
        int commandAge = this.lifeTicks - this.lastCommandServerTick;
        double distance = validController ? controller.position().distanceTo(this.position()) : Double.POSITIVE_INFINITY;
        // Line of sight is rechecked every 10 ticks with a ray from the controller's eyes to the
        // missile. The missile counts as occluded when the ray stops clearly short: at 50 blocks
        // (2500 squared), a hit at 40 blocks gives 1600 + 1 < 2500, so it is occluded, while a hit
        // at 49.99 blocks gives 2499 + 1, so it is not.
        if (validController && config.signalOcclusionEnabled() && this.lifeTicks >= this.nextOcclusionCheckTick) {
            this.nextOcclusionCheckTick = this.lifeTicks + 10;
            HitResult hit = serverWorld.clip(new ClipContext(controller.getEyePosition(), this.position(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, controller));
            this.occludedSignal = hit.getType() != HitResult.Type.MISS
                    && hit.getLocation().distanceToSqr(controller.getEyePosition()) + 1.0
                    < this.position().distanceToSqr(controller.getEyePosition());
        }
        // Occlusion adds a fixed range penalty; with a maximum range of 500 and a penalty of 0.25,
        // an occluded missile is treated as 125 blocks farther away.
        double effectiveDistance = distance + (this.occludedSignal
                ? config.maximumGuidanceRange() * config.signalOcclusionPenalty() : 0.0);
        boolean hardLoss = MissileMechanics_neoforge.hardLinkLoss(validController, commandAge,
                config.commandLostTicks(), effectiveDistance, config.connectionLossRange());
        boolean hardCutoff = effectiveDistance > config.maximumGuidanceRange();
        boolean weak = commandAge > config.commandWeakTicks()
                || effectiveDistance > config.signalWarningRange()
                || this.occludedSignal;
        // A hard loss sets LOST and counts toward the grace limit twice as fast beyond maximum
        // range; a healthy tick decays the count by 2 and picks WEAK or CONNECTED.
        if (hardLoss) {
            this.linkState = GuidanceLinkState_neoforge.LOST;
            this.connectionLossTicks += hardCutoff ? 2 : 1;
            if (this.connectionLossTicks >= config.connectionLossGraceTicks()) {
                this.enterFailsafe(false);
            }
        } else {
            this.connectionLossTicks = Math.max(0, this.connectionLossTicks - 2);
            this.linkState = weak ? GuidanceLinkState_neoforge.WEAK : GuidanceLinkState_neoforge.CONNECTED;
        }
    }

    /**
     * Runs once: it switches to FAILSAFE, restarts the self-destruct count and ends guidance,
     * while the missile keeps flying on undirected inputs until tick discards it.
     */
    private void enterFailsafe(boolean operatorAbort) {
        if (this.linkState == GuidanceLinkState_neoforge.FAILSAFE) return;
        this.linkState = GuidanceLinkState_neoforge.FAILSAFE;
        this.failsafeTicks = 0;
        MissileDiagnostics_neoforge.failsafe();
        this.endGuidance();
    }

    /**
     * Chunk forcing follows only the horizontal heading; when horizontal speed is almost zero, as
     * in a vertical dive, +Z is used.
     */
    private boolean refreshFlightTickets(Vec3 nextPosition) {
        if (!(this.level() instanceof ServerLevel serverWorld)) return true;
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        Vec3 velocity = this.getDeltaMovement();
        Vec3 horizontal = new Vec3(velocity.x, 0.0, velocity.z);
        if (horizontal.lengthSqr() < 1.0e-5) horizontal = new Vec3(0.0, 0.0, 1.0);
        horizontal = horizontal.normalize();

        // Keep the chunk behind, the current one and the configured chunks ahead loaded
        Set<ChunkPos> desired = new HashSet<>();
        // Samples from one chunk length behind to chunkLookAhead ahead, 16 blocks apart; with a
        // look-ahead of 3 that is offsets -16, 0, 16, 32 and 48 blocks, plus the chunk of the next
        // position, with duplicates merged by the set.
        for (int step = -1; step <= config.chunkLookAhead(); step++) {
            Vec3 sample = this.position().add(horizontal.scale(step * 16.0));
            desired.add(new ChunkPos(BlockPos.containing(sample)));
        }
        desired.add(new ChunkPos(BlockPos.containing(nextPosition)));

        for (ChunkPos chunk : desired) {
            this.ticketLastDesiredTick.put(chunk, this.lifeTicks);
            if (this.activeTickets.add(chunk)) {
                acquireForcedChunk(serverWorld, chunk.x, chunk.z);
            }
        }
        // A chunk no longer wanted is released only after chunkRetentionTicks: with 40, a chunk
        // last wanted at tick 100 is released at tick 141.
        for (ChunkPos old : Set.copyOf(this.activeTickets)) {
            int lastDesired = this.ticketLastDesiredTick.getOrDefault(old, 0);
            if (!desired.contains(old) && this.lifeTicks - lastDesired > config.chunkRetentionTicks()) {
                releaseForcedChunk(serverWorld, old.x, old.z);
                this.activeTickets.remove(old);
                this.ticketLastDesiredTick.remove(old);
            }
        }

        // The leading chunk is requested directly, and the result tells tick whether the missile
        // may move this tick.
        ChunkPos leading = new ChunkPos(BlockPos.containing(nextPosition));
        serverWorld.getChunk(leading.x, leading.z);
        return serverWorld.hasChunk(leading.x, leading.z);
    }

    /**
     * Releases one reference per held chunk and clears both maps, so a second call finds nothing
     * to release.
     */
    private void releaseFlightTickets() {
        if (this.level() instanceof ServerLevel serverWorld) {
            for (ChunkPos chunk : this.activeTickets) {
                releaseForcedChunk(serverWorld, chunk.x, chunk.z);
            }
        }
        this.activeTickets.clear();
        this.ticketLastDesiredTick.clear();
    }

    // Reference-counted forcing; chunks that were already forced by others are never unforced here
    private static synchronized void acquireForcedChunk(ServerLevel level, int chunkX, int chunkZ) {
        ForcedChunk_neoforge key = new ForcedChunk_neoforge(level, chunkX, chunkZ);
        // The first reference checks whether the chunk was already force-loaded and remembers
        // whether this mod forced it. Each acquisition also requests the chunk so it is loaded
        // now.
        ForceState_neoforge state = FORCED_CHUNKS.get(key);
        if (state == null) {
            boolean alreadyForced = level.getForceLoadedChunks().contains(ChunkPos.asLong(chunkX, chunkZ));
            if (!alreadyForced) {
                level.setChunkForced(chunkX, chunkZ, true);
            }
            state = new ForceState_neoforge(!alreadyForced);
            FORCED_CHUNKS.put(key, state);
        }
        level.getChunk(chunkX, chunkZ);
        state.references++;
    }

    /**
     * Unknown keys are ignored; when the count reaches zero the chunk is unforced only if this mod
     * forced it, and the entry is dropped.
     */
    private static synchronized void releaseForcedChunk(ServerLevel level, int chunkX, int chunkZ) {
        ForcedChunk_neoforge key = new ForcedChunk_neoforge(level, chunkX, chunkZ);
        ForceState_neoforge state = FORCED_CHUNKS.get(key);
        if (state == null) return;
        if (--state.references <= 0) {
            if (state.forcedByMissile) {
                level.setChunkForced(chunkX, chunkZ, false);
            }
            FORCED_CHUNKS.remove(key);
        }
    }

    /**
     * The level is part of the key, so the same chunk coordinates in different levels are counted
     * separately.
     */
    private record ForcedChunk_neoforge(ServerLevel level, int chunkX, int chunkZ) {}

    private static final class ForceState_neoforge {
        private final boolean forcedByMissile;
        private int references;

        private ForceState_neoforge(boolean forcedByMissile) {
            this.forcedByMissile = forcedByMissile;
        }
    }

    /**
     * Checks blocks with a swept body test and entities with a box along the velocity. When armed,
     * the box is also inflated by the proximity fuse radius. An entity wins only if strictly
     * closer than the block impact. The missile is moved to the impact point first, so the
     * explosion is centred there.
     */
    private boolean collideBeforeMove(Vec3 nextPosition) {
        Vec3 start = this.position();
        SweptBlockImpact_neoforge blockImpact = this.findSweptBlockImpact(start, nextPosition);
        double proximity = this.isArmed() ? PredatorConfig_neoforge.get().proximityFuseRadius() : 0.0;
        AABB sweep = this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(0.1 + proximity);
        EntityHitResult entityImpact = ProjectileUtil.getEntityHitResult(this.level(), this, start, nextPosition, sweep, this::canHitEntity);
        boolean entityFirst = entityImpact != null && entityImpact.getType() != HitResult.Type.MISS && (blockImpact == null
                || start.distanceToSqr(entityImpact.getLocation()) < blockImpact.travelDistance() * blockImpact.travelDistance());
        if (!entityFirst && blockImpact == null) return false;
        this.setPos(entityFirst ? entityImpact.getLocation() : blockImpact.centerPosition());
        if (this.isArmed()) this.explode();
        else this.inertDiscard();
        return true;
    }

    /**
     * The step count comes from MissileMechanics with a 0.16 spacing argument and the configured
     * maximum. At the first colliding step, 7 halvings narrow the contact to 1/128 of a step; if a
     * 1.6-block move gave 10 steps, that is about 0.00125 blocks. The returned point is on the
     * colliding side.
     */
    private SweptBlockImpact_neoforge findSweptBlockImpact(Vec3 start, Vec3 end) {
        Vec3 travel = end.subtract(start);
        double length = travel.length();
        // Moves shorter than 1e-7 blocks never report a block impact.
        if (length < 1.0e-7) return null;
        int steps = MissileMechanics_neoforge.collisionSubsteps(length, 0.16,
                PredatorConfig_neoforge.get().maximumCollisionSubsteps());
        MissileDiagnostics_neoforge.collisionSubsteps(steps);
        double previous = 0.0;
        for (int step = 1; step <= steps; step++) {
            double current = (double) step / steps;
            if (!this.bodyCollidesAt(start, travel, current)) {
                previous = current;
                continue;
            }

            // Bisect between the last free and the first colliding fraction
            double low = previous;
            double high = current;
            for (int iteration = 0; iteration < 7; iteration++) {
                double middle = (low + high) * 0.5;
                if (this.bodyCollidesAt(start, travel, middle)) high = middle;
                else low = middle;
            }
            return new SweptBlockImpact_neoforge(start.add(travel.scale(high)), length * high);
        }
        return null;
    }

    /**
     * Counts as a hit outside the world border, more than 4 blocks below the level's minimum
     * height, in any fluid at the centre block, or when the moved bounding box overlaps block
     * collision.
     */
    private boolean bodyCollidesAt(Vec3 start, Vec3 travel, double fraction) {
        Vec3 center = start.add(travel.scale(fraction));
        Vec3 offset = center.subtract(start);
        AABB body = this.getBoundingBox().move(offset);
        BlockPos blockPos = BlockPos.containing(center);
        if (!this.level().getWorldBorder().isWithinBounds(blockPos)) return true;
        if (center.y < this.level().getMinY() - 4.0) return true;
        if (!this.level().getFluidState(blockPos).isEmpty()) return true;
        return !this.level().noCollision(this, body);
    }

    private record SweptBlockImpact_neoforge(Vec3 centerPosition, double travelDistance) {}

    private record ActiveMissile_neoforge(ServerLevel world, int entityId, UUID sessionId) {}

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        // The base handler runs first; the alive check stops a second detonation after
        // collideBeforeMove or an earlier hit already removed the missile.
        if (this.level().isClientSide() || hitResult.getType() == HitResult.Type.MISS || !this.isAlive()) return;
        if (this.isArmed()) this.explode();
        else this.inertDiscard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The controller can never be hit by its own missile.
        return super.canHitEntity(entity)
                && (this.controllerUuid == null || !this.controllerUuid.equals(entity.getUUID()));
    }

    private void explode() {
        // terminalResolved is set before any side effect so a re-entrant call returns early. The
        // detonation payload is sent before endGuidance, so the controller receives it before the
        // end-guidance packet. Terrain damage uses the warhead's interaction only when enabled in
        // config, and the controller, who may be null if offline, is the explosion's attacker.
        if (this.level().isClientSide() || !this.isAlive() || this.terminalResolved) return;
        this.terminalResolved = true;
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        MissileWarhead_neoforge warhead = this.getWarhead();
        float power = config.scaleExplosionPower(warhead.getExplosionPower());
        Level.ExplosionInteraction sourceType = config.allowTerrainDamage()
                ? warhead.getSourceType()
                : Level.ExplosionInteraction.NONE;
        ServerPlayer controller = this.getController();
        this.sendDetonation();
        this.endGuidance();
        this.spawnExplosionDebris(power);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds_neoforge.DETONATE.get(), SoundSource.PLAYERS, 1.45f, 1.0f);
        this.level().explode(this, this.level().damageSources().explosion(this, controller),
                new MissileExplosionBehavior_neoforge(controller, config), this.getX(), this.getY(), this.getZ(),
                power, false, sourceType);
        this.releaseFlightTickets();
        this.discard();
    }

    /**
     * Null on the client, without a controller, or while the controller is offline.
     */
    private ServerPlayer getController() {
        if (this.controllerUuid != null && this.level() instanceof ServerLevel serverWorld) {
            return serverWorld.getServer().getPlayerList().getPlayer(this.controllerUuid);
        }
        return null;
    }

    /**
     * Ends without an explosion, in the same cleanup order as explode.
     */
    private void inertDiscard() {
        this.terminalResolved = true;
        this.endGuidance();
        this.releaseFlightTickets();
        this.discard();
    }

    private void sendSnapshot() {
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        // Snapshots go out only on ticks that are multiples of the interval (with 2, even
        // lifeTicks only) and stop once guidance has ended or the controller is offline.
        if (this.endedGuidance || this.lifeTicks % config.snapshotIntervalTicks() != 0) return;
        ServerPlayer controller = this.getController();
        if (controller == null) return;
        State_neoforge state = this.ensureFlightState();
        Vec3 velocity = this.getDeltaMovement();
        ModPayloads_neoforge.sendToPlayer(controller, new MissileStateS2CPayload_neoforge(
                this.getId(), this.sessionId, this.lastAcceptedSequence, this.lifeTicks,
                this.getX(), this.getY(), this.getZ(), velocity.x, velocity.y, velocity.z,
                (float) state.yaw, (float) state.pitch, (float) state.yawRate, (float) state.pitchRate,
                (float) state.speed, this.linkState.ordinal(), this.lifeTicks,
                this.isArmed(), this.isBoosting()));
        MissileDiagnostics_neoforge.snapshot();
    }

    /**
     * Registers immediately if needed, so hasActiveMissile is true right after launch rather than
     * from the first tick.
     */
    public void sendStartGuidance(ServerPlayer player) {
        if (!this.registeredActive && !this.endedGuidance) this.registerActive();
        State_neoforge state = this.ensureFlightState();
        ModPayloads_neoforge.sendToPlayer(player, new StartGuidanceS2CPayload_neoforge(
                this.getId(), this.sessionId, (float) state.yaw, (float) state.pitch,
                this.getX(), this.getY(), this.getZ(), (float) state.speed,
                this.getWarhead().ordinal(), this.launchX, this.launchY, this.launchZ));
    }

    private void sendDetonation() {
        ServerPlayer controller = this.getController();
        if (controller != null) {
            ModPayloads_neoforge.sendToPlayer(controller, new DetonateGuidanceS2CPayload_neoforge(
                    this.getId(), this.getX(), this.getY(), this.getZ()));
        }
    }

    /**
     * The active entry is removed only when it carries this session, so a newer missile of the
     * same player stays registered. That removal runs even after guidance ended, but the end
     * payload is sent once.
     */
    private void endGuidance() {
        if (this.controllerUuid != null) {
            ActiveMissile_neoforge active = ACTIVE_MISSILES.get(this.controllerUuid);
            if (active != null && active.sessionId().equals(this.sessionId)) {
                ACTIVE_MISSILES.remove(this.controllerUuid, active);
            }
        }
        if (this.endedGuidance || this.controllerUuid == null || !(this.level() instanceof ServerLevel serverWorld)) return;
        this.endedGuidance = true;
        ServerPlayer player = serverWorld.getServer().getPlayerList().getPlayer(this.controllerUuid);
        if (player != null) ModPayloads_neoforge.sendToPlayer(player, new EndGuidanceS2CPayload_neoforge(this.getId()));
    }

    private void spawnTrail() {
        if (!(this.level() instanceof ServerLevel serverWorld)) return;
        // Boosting emits every tick with two smoke particles and a flame; otherwise one smoke
        // particle every other tick, 0.65 blocks behind along the velocity.
        if (!this.isBoosting() && this.lifeTicks % 2 != 0) return;
        Vec3 nozzle = this.position().subtract(this.getDeltaMovement().normalize().scale(0.65));
        serverWorld.sendParticles(ParticleTypes.SMOKE, nozzle.x, nozzle.y, nozzle.z,
                this.isBoosting() ? 2 : 1, 0.025, 0.025, 0.025, 0.006);
        if (this.isBoosting()) {
            serverWorld.sendParticles(ParticleTypes.SMALL_FLAME, nozzle.x, nozzle.y, nozzle.z,
                    1, 0.012, 0.012, 0.012, 0.003);
        }
    }

    private void spawnExplosionDebris(float power) {
        if (!(this.level() instanceof ServerLevel serverWorld)) return;
        // Spread grows with power but never drops below 0.6: power 4 gives 0.72, power 2 gives
        // 0.6.
        double spread = Math.max(0.6, power * 0.18);
        serverWorld.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY(), this.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
        serverWorld.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(),
                55, spread, spread * 0.5, spread, 0.08);
        serverWorld.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(), this.getZ(),
                36, spread, spread * 0.6, spread, 0.06);
    }

    /**
     * Covers every removal reason, including unloading, so capacity slots and chunk references are
     * freed even when explode or inertDiscard never ran.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        this.endGuidance();
        this.releaseFlightTickets();
        LIVE_MISSILES.remove(this.sessionId);
        LIVE_ENTITIES.remove(this.sessionId, this);
        super.remove(reason);
    }

    /**
     * State is restored, but recoveredSession makes the first server tick discard the missile.
     * Launch origin is taken only when all three coordinates are stored, insertion target is keyed
     * on InsertionX, speed is floored at 0.1, a stored FAILSAFE state counts as ended guidance,
     * and aim is reset to the stored heading.
     */
    @Override
    public void readAdditionalSaveData(ValueInput tag) {
        super.readAdditionalSaveData(tag);
        this.lifeTicks = tag.getIntOr("LifeTicks", 0);
        this.connectionLossTicks = tag.getIntOr("ConnectionLossTicks", 0);
        this.failsafeTicks = tag.getIntOr("FailsafeTicks", 0);
        this.lastAcceptedSequence = tag.getIntOr("LastAcceptedSequence", 0);
        this.lastCommandServerTick = tag.getIntOr("LastCommandServerTick", 0);
        this.setWarhead(MissileWarhead_neoforge.byId(tag.getStringOr("Warhead", "")));
        this.controllerUuid = tag.read("Controller", UUIDUtil.CODEC).orElse(this.controllerUuid);
        this.sessionId = tag.read("Session", UUIDUtil.CODEC).orElse(this.sessionId);
        if (tag.read("LaunchX", Codec.DOUBLE).isPresent()
                && tag.read("LaunchY", Codec.DOUBLE).isPresent()
                && tag.read("LaunchZ", Codec.DOUBLE).isPresent()) {
            this.launchX = tag.getDoubleOr("LaunchX", 0.0);
            this.launchY = tag.getDoubleOr("LaunchY", 0.0);
            this.launchZ = tag.getDoubleOr("LaunchZ", 0.0);
            this.launchOriginSet = true;
        }
        if (tag.read("InsertionX", Codec.DOUBLE).isPresent()) {
            this.insertionTargetX = tag.getDoubleOr("InsertionX", 0.0);
            this.insertionTargetY = tag.getDoubleOr("InsertionY", 0.0);
            this.insertionTargetZ = tag.getDoubleOr("InsertionZ", 0.0);
            this.insertionTargetSet = true;
        }
        this.flightState = new State_neoforge(
                tag.getDoubleOr("FlightYaw", 0.0), tag.getDoubleOr("FlightPitch", 0.0),
                tag.getDoubleOr("YawRate", 0.0), tag.getDoubleOr("PitchRate", 0.0),
                Math.max(0.1, tag.getDoubleOr("FlightSpeed", 0.0)));
        this.linkState = GuidanceLinkState_neoforge.byIndex(tag.getIntOr("LinkState", 0));
        this.endedGuidance = tag.getBooleanOr("EndedGuidance", false) || this.linkState == GuidanceLinkState_neoforge.FAILSAFE;
        this.entityData.set(BOOSTING, tag.getBooleanOr("Boosting", false));
        this.flightState.boosted = this.isBoosting();
        this.commandAimYaw = this.flightState.yaw;
        this.commandAimPitch = this.flightState.pitch;
        this.recoveredSession = true;
    }

    /**
     * Controller, launch origin and insertion target are written only when set, matching the
     * presence checks in readAdditionalSaveData.
     */
    @Override
    public void addAdditionalSaveData(ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        State_neoforge state = this.ensureFlightState();
        tag.putInt("LifeTicks", this.lifeTicks);
        tag.putInt("ConnectionLossTicks", this.connectionLossTicks);
        tag.putInt("FailsafeTicks", this.failsafeTicks);
        tag.putInt("LastAcceptedSequence", this.lastAcceptedSequence);
        tag.putInt("LastCommandServerTick", this.lastCommandServerTick);
        tag.putInt("LinkState", this.linkState.ordinal());
        tag.putBoolean("EndedGuidance", this.endedGuidance);
        tag.putBoolean("Boosting", this.isBoosting());
        tag.putString("Warhead", this.getWarhead().getId());
        tag.putDouble("FlightYaw", state.yaw);
        tag.putDouble("FlightPitch", state.pitch);
        tag.putDouble("YawRate", state.yawRate);
        tag.putDouble("PitchRate", state.pitchRate);
        tag.putDouble("FlightSpeed", state.speed);
        if (this.controllerUuid != null) tag.store("Controller", UUIDUtil.CODEC, this.controllerUuid);
        tag.store("Session", UUIDUtil.CODEC, this.sessionId);
        if (this.launchOriginSet) {
            tag.putDouble("LaunchX", this.launchX);
            tag.putDouble("LaunchY", this.launchY);
            tag.putDouble("LaunchZ", this.launchZ);
        }
        if (this.insertionTargetSet) {
            tag.putDouble("InsertionX", this.insertionTargetX);
            tag.putDouble("InsertionY", this.insertionTargetY);
            tag.putDouble("InsertionZ", this.insertionTargetZ);
        }
    }
}
