/*
 * Runs the client side of one missile guidance session, all in static state shared by every
 * method. `start` saves the camera, HUD and perspective settings and seeds a locally predicted
 * flight from the server payload. `tick` then advances that prediction once per client tick and
 * sends a steer packet with the aim angles and any queued action bits. `acceptSnapshot` blends
 * server snapshots back into the prediction, and key and mouse handlers queue actions that the
 * next tick sends. `finish` restores the saved settings and clears the session; `start` calls it
 * first when a session is already running.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.obnevio.guidedairstrike.entity.GuidanceLinkState_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.obnevio.guidedairstrike.entity.MissileWarhead_neoforge;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel_neoforge;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.MissileSteerC2SPayload_neoforge;
import net.obnevio.guidedairstrike.network.ModPayloads_neoforge;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.registry.ModSounds_neoforge;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import org.lwjgl.glfw.GLFW;

public final class GuidanceClientController_neoforge {
    public static final double OPTICAL_FOV = 38.0D;

    /**
     * Ticks after `start` during which mouse look is ignored (`isControlReady` is false);
     * `getAcquireProgress` rises from 0 toward 1 in steps of 1/6 over them.
     */
    private static final int ACQUIRE_TICKS = 6;
    /**
     * Length of the impact countdown; `getImpactFlashStrength` gives 8/8 = 1.0 right after
     * `detonate` and drops by 0.125 per tick.
     */
    private static final int IMPACT_TICKS = 8;
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("guided_airstrike", "controls")
    );
    private static final KeyMapping ABORT_KEY = new KeyMapping(
            "key.guided_airstrike.abort",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );
    /**
     * Unbound by default, so detonation has no key until the player assigns one.
     */
    private static final KeyMapping DETONATE_KEY = new KeyMapping(
            "key.guided_airstrike.detonate",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY
    );
    /**
     * Defaults to the left mouse button; `handleGuidanceMouse` tests this mapping before the abort
     * and detonate mappings.
     */
    private static final KeyMapping BOOST_KEY = new KeyMapping(
            "key.guided_airstrike.boost",
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT,
            CATEGORY
    );

    /**
     * -1 means no session; `isGuiding` only checks this field, so it is the single switch for
     * active guidance.
     */
    private static int activeEntityId = -1;
    private static int acquireTicks;
    private static int guidanceTicks;
    /**
     * Steer packet counter, reset to 0 by `start` and post-incremented by `send`.
     */
    private static int sequence;
    /**
     * Highest sequence the server has acknowledged; `acceptSnapshot` takes the max, so a late
     * snapshot never lowers it.
     */
    private static int acknowledgedSequence = -1;
    /**
     * Value of `guidanceTicks` at the last accepted snapshot; `tick` aborts once the gap exceeds
     * 60 ticks.
     */
    private static int lastSnapshotTick;
    private static int missingEntityTicks;
    // Action bits sent to the server: 1 = abort, 2 = detonate, 4 = boost.
    private static int pendingActions;
    private static int impactTicks;
    private static UUID sessionId;
    /**
     * Held only for an identity comparison with `client.level`; any level change ends the session
     * in `tick`.
     */
    private static Object guidanceWorld;
    private static Entity savedCamera;
    private static CameraType savedPerspective;
    private static boolean savedHudHidden;
    /**
     * True only between `start` and `finish`, so `finish` restores options only when `start`
     * actually saved them.
     */
    private static boolean changedState;
    /**
     * Only ever set to true during a session, by `boost` or by a snapshot, and cleared by
     * `finish`.
     */
    private static boolean boosted;
    private static boolean armed;
    private static boolean localPlayerRendered;
    /**
     * Commanded direction moved by the mouse and sent to the server; the camera angles instead
     * follow the predicted flight.
     */
    private static float aimYaw;
    private static float aimPitch;
    private static float cameraYaw;
    private static float previousYaw;
    private static float cameraPitch;
    private static float previousPitch;
    private static Vec3 cameraPosition = Vec3.ZERO;
    private static Vec3 previousPosition = Vec3.ZERO;
    /**
     * Null outside a session, and several guards check it before use.
     */
    private static MissileFlightModel_neoforge.State_neoforge predictedFlight;
    private static MissileWarhead_neoforge warhead = MissileWarhead_neoforge.STANDARD;
    private static GuidanceLinkState_neoforge linkState = GuidanceLinkState_neoforge.CONNECTED;
    private static MissileEngineSoundInstance_neoforge engineSound;
    private static double launchX;
    private static double launchY;
    private static double launchZ;

    private GuidanceClientController_neoforge() {
    }

    public static KeyMapping abortKey() {
        return ABORT_KEY;
    }

    public static KeyMapping detonateKey() {
        return DETONATE_KEY;
    }

    public static KeyMapping boostKey() {
        return BOOST_KEY;
    }

    public static void register() {
    }

    public static void start(final StartGuidanceS2CPayload_neoforge payload) {
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return;
        }
        // Finishing first restores the old options. Without it, the guidance camera and HUD
        // settings would be saved as the values to restore.
        if (isGuiding()) {
            finish(client);
        }
        guidanceWorld = client.level;
        savedCamera = client.getCameraEntity();
        savedPerspective = client.options.getCameraType();
        savedHudHidden = client.options.hideGui;
        changedState = true;
        client.options.hideGui = false;
        client.options.setCameraType(CameraType.FIRST_PERSON);
        // Releases keys held at the moment guidance begins, so they do not keep acting.
        KeyMapping.releaseAll();

        activeEntityId = payload.entityId();
        sessionId = payload.sessionId();
        acquireTicks = ACQUIRE_TICKS;
        missingEntityTicks = 0;
        pendingActions = 0;
        sequence = 0;
        guidanceTicks = 0;
        acknowledgedSequence = -1;
        lastSnapshotTick = 0;
        impactTicks = 0;
        armed = false;
        boosted = false;
        linkState = GuidanceLinkState_neoforge.CONNECTED;
        warhead = MissileWarhead_neoforge.byIndex(payload.warheadIndex());
        aimYaw = Mth.wrapDegrees(payload.yaw());
        aimPitch = (float) MissileFlightModel_neoforge.clampDivePitch(payload.pitch());
        previousYaw = cameraYaw = aimYaw;
        previousPitch = cameraPitch = aimPitch;
        previousPosition = cameraPosition = new Vec3(payload.x(), payload.y(), payload.z());
        // Speed is floored at 0.1, so the prediction never starts at zero or negative speed.
        predictedFlight = new MissileFlightModel_neoforge.State_neoforge(aimYaw, aimPitch, 0.0D, 0.0D, Math.max(0.1D, payload.speed()));
        launchX = payload.launchX();
        launchY = payload.launchY();
        launchZ = payload.launchZ();
        play(client, ModSounds_neoforge.FEED_START.get(), 0.32F, 1.0F);
    }

    public static void acceptSnapshot(final MissileStateS2CPayload_neoforge snapshot) {
        // Drops snapshots for another session or entity, such as late packets from a previous
        // missile.
        if (!isGuiding()
                || sessionId == null
                || !sessionId.equals(snapshot.sessionId())
                || activeEntityId != snapshot.entityId()
                || predictedFlight == null) {
            return;
        }
        acknowledgedSequence = Math.max(acknowledgedSequence, snapshot.acknowledgedSequence());
        lastSnapshotTick = guidanceTicks;
        linkState = GuidanceLinkState_neoforge.byIndex(snapshot.linkState());
        armed = snapshot.armed();
        // ORed in, so a snapshot that reports no boost cannot cancel a boost already started
        // locally.
        boosted |= snapshot.boosting();
        predictedFlight.boosted = boosted;

        final Vec3 authoritative = new Vec3(snapshot.x(), snapshot.y(), snapshot.z());
        final double positionError = cameraPosition.distanceTo(authoritative);
        // An error over 8 blocks snaps both positions, so the render interpolation does not sweep
        // across the gap. Otherwise the camera moves 12% of the way to the server position when
        // the error is under 0.35, and 32% when it is larger; an error of 2.0 moves it 0.64
        // blocks.
        if (positionError > 8.0D) {
            previousPosition = authoritative;
            cameraPosition = authoritative;
        } else {
            cameraPosition = cameraPosition.lerp(authoritative, positionError < 0.35D ? 0.12D : 0.32D);
        }
        final double blend = positionError > 8.0D ? 1.0D : 0.38D;
        // The wrapped difference keeps yaw blending the short way round. Predicted 350 and
        // snapshot 10 give a difference of 20, so 20 × 0.38 = 7.6 is added, reaching 357.6.
        predictedFlight.yaw += MissileFlightModel_neoforge.wrapDegrees(snapshot.yaw() - predictedFlight.yaw) * blend;
        predictedFlight.pitch = Mth.lerp(blend, predictedFlight.pitch, snapshot.pitch());
        predictedFlight.yawRate = Mth.lerp(blend, predictedFlight.yawRate, snapshot.yawRate());
        predictedFlight.pitchRate = Mth.lerp(blend, predictedFlight.pitchRate, snapshot.pitchRate());
        predictedFlight.speed = Mth.lerp(blend, predictedFlight.speed, snapshot.speed());
    }

    public static void tick(final Minecraft client) {
        PredatorWorldAudio_neoforge.tick();
        // The impact countdown runs even without a session, because `detonate` ends the session as
        // it starts the countdown.
        if (impactTicks > 0) {
            impactTicks--;
        }
        if (!isGuiding()) {
            return;
        }
        if (client.level == null || client.level != guidanceWorld || client.player == null || !client.player.isAlive() || predictedFlight == null || sessionId == null) {
            finish(client);
            return;
        }
        // Opening any screen ends guidance through `abort`, so the server is told.
        if (client.screen != null) {
            abort(client);
            return;
        }
        // Bit 1 queued by the key handlers is acted on here; `abort` sends its own packet carrying
        // only 1.
        if ((pendingActions & 1) != 0) {
            abort(client);
            return;
        }
        // 60 ticks with no accepted snapshot counts as a lost link.
        if (guidanceTicks - lastSnapshotTick > 60) {
            abort(client);
            return;
        }
        final Entity entity = client.level.getEntity(activeEntityId);
        // A missing or dead missile is tolerated for 40 ticks before the session ends. That path
        // goes through `finish` without sending an abort.
        if (!(entity instanceof GuidedMissileEntity_neoforge) || !entity.isAlive()) {
            missingEntityTicks++;
            if (missingEntityTicks > 40) {
                finish(client);
                return;
            }
        } else {
            missingEntityTicks = 0;
        }
        // Released every tick because the key handlers consume most input while guiding.
        KeyMapping.releaseAll();
        guidanceTicks++;
        if (acquireTicks > 0) {
            acquireTicks--;
        }
        // The previous values are copied before stepping, so the getters can interpolate between
        // the last two ticks.
        previousPosition = cameraPosition;
        previousYaw = cameraYaw;
        previousPitch = cameraPitch;
        predictedFlight.boosted = boosted;
        MissileFlightModel_neoforge.stepDirect(predictedFlight, warhead.getFlightProfile(), aimYaw, aimPitch);
        // Speed is applied as distance per tick along the new predicted heading.
        cameraPosition = cameraPosition.add(Vec3.directionFromRotation((float) predictedFlight.pitch, (float) predictedFlight.yaw)
                .normalize()
                .scale(predictedFlight.speed));
        cameraYaw = (float) predictedFlight.yaw;
        cameraPitch = (float) predictedFlight.pitch;
        // Clearing after the send means each queued press goes to the server exactly once.
        send(pendingActions);
        pendingActions = 0;

        // The engine loop is recreated when it is absent, stopped, or reports that it needs
        // recovery given whether the sound manager still has it active.
        if (engineSound == null || engineSound.isStopped() || engineSound.needsRecovery(client.getSoundManager().isActive(engineSound))) {
            if (engineSound != null) {
                client.getSoundManager().stop(engineSound);
            }
            engineSound = new MissileEngineSoundInstance_neoforge(activeEntityId);
            client.getSoundManager().play(engineSound);
        }
    }

    private static void send(final int actions) {
        if (sessionId != null && activeEntityId >= 0) {
            // `sequence++` gives each packet a fresh number; `acceptSnapshot` reads the server's
            // echo of it.
            ModPayloads_neoforge.sendToServer(new MissileSteerC2SPayload_neoforge(
                    activeEntityId,
                    sessionId,
                    sequence++,
                    guidanceTicks,
                    aimYaw,
                    aimPitch,
                    actions
            ));
        }
    }

    /**
     * The order matters: `send` needs `sessionId` and `activeEntityId`, which `finish` clears.
     */
    private static void abort(final Minecraft client) {
        send(1);
        finish(client);
    }

    public static void stop(final int entityId) {
        if (entityId == activeEntityId) {
            finish(Minecraft.getInstance());
        }
    }

    /**
     * The coordinates are not used; only the entity match and the impact countdown matter here.
     */
    public static void detonate(final int entityId, final double x, final double y, final double z) {
        if (entityId != activeEntityId) {
            return;
        }
        impactTicks = IMPACT_TICKS;
        finish(Minecraft.getInstance());
    }

    private static void finish(final Minecraft client) {
        GrayscaleFeed_neoforge.close();
        if (engineSound != null) {
            client.getSoundManager().stop(engineSound);
        }
        if (changedState) {
            if (client.player != null) {
                // The saved camera entity is reused only if it is alive and in the current level;
                // otherwise the camera goes back to the player.
                client.setCameraEntity(savedCamera != null && savedCamera.isAlive() && savedCamera.level() == client.level
                        ? savedCamera
                        : client.player);
            }
            client.options.hideGui = savedHudHidden;
            if (savedPerspective != null) {
                client.options.setCameraType(savedPerspective);
            }
            KeyMapping.releaseAll();
        }
        // `guidanceTicks`, `acknowledgedSequence`, `linkState`, `warhead`, launch coordinates and
        // camera angles are left as they were until the next `start`.
        activeEntityId = -1;
        sessionId = null;
        guidanceWorld = null;
        changedState = false;
        savedCamera = null;
        savedPerspective = null;
        engineSound = null;
        predictedFlight = null;
        armed = false;
        boosted = false;
        missingEntityTicks = 0;
        pendingActions = 0;
        acquireTicks = 0;
        localPlayerRendered = false;
    }

    public static boolean handleGuidanceKey(
            final long window,
            final KeyEvent event,
            final int action
    ) {
        final Minecraft client = Minecraft.getInstance();
        // Returning false leaves the event to the game when not guiding, when a screen is open, or
        // for another window.
        if (!isGuiding() || client.screen != null || window != client.getWindow().handle()) {
            return false;
        }
        final int key = event.key();
        // Escape aborts on press but still returns false, so the game sees it too.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (action == InputConstants.PRESS) {
                abort(client);
            }
            return false;
        }
        // F2 is passed through untouched.
        if (key == GLFW.GLFW_KEY_F2) {
            return false;
        }
        // Mapped keys act only on press, and `true` is returned for every other key and action,
        // consuming them while guiding.
        if (action == InputConstants.PRESS) {
            if (ABORT_KEY.matches(event)) {
                pendingActions |= 1;
            } else if (BOOST_KEY.matches(event)) {
                boost();
            } else if (DETONATE_KEY.matches(event)) {
                pendingActions |= 2;
            }
        }
        return true;
    }

    public static boolean handleGuidanceMouse(
            final long window,
            final MouseButtonInfo button,
            final int action
    ) {
        final Minecraft client = Minecraft.getInstance();
        if (!isGuiding() || client.screen != null || window != client.getWindow().handle()) {
            return false;
        }
        if (action == InputConstants.PRESS) {
            // Built with zero coordinates only so that the mappings can be matched against the
            // button.
            final MouseButtonEvent event = new MouseButtonEvent(0.0D, 0.0D, button);
            if (BOOST_KEY.matchesMouse(event)) {
                boost();
            } else if (ABORT_KEY.matchesMouse(event)) {
                pendingActions |= 1;
            } else if (DETONATE_KEY.matchesMouse(event)) {
                pendingActions |= 2;
            }
        }
        return true;
    }

    private static void boost() {
        // Boost fires at most once per session; later presses do nothing.
        if (!isGuiding() || boosted) {
            return;
        }
        boosted = true;
        if (predictedFlight != null) {
            predictedFlight.boosted = true;
        }
        pendingActions |= 4;
        play(Minecraft.getInstance(), ModSounds_neoforge.BOOST_IGNITION.get(), 0.48F, 1.0F);
    }

    public static void applyMouseLook(final double dx, final double dy) {
        if (!isControlReady()) {
            return;
        }
        // 0.12 degrees per mouse unit: dx = 50 turns the aim 6 degrees. Pitch is clamped the same
        // way as in `start`.
        aimYaw = Mth.wrapDegrees(aimYaw + (float) dx * 0.12F);
        aimPitch = (float) MissileFlightModel_neoforge.clampDivePitch(aimPitch + (float) dy * 0.12F);
    }

    public static boolean isGuiding() {
        return activeEntityId >= 0;
    }

    public static boolean hasGuidanceView() {
        return isGuiding();
    }

    public static boolean isControlReady() {
        return isGuiding() && acquireTicks == 0;
    }

    public static boolean isFeedAcquiring() {
        return isGuiding() && acquireTicks > 0;
    }

    public static boolean hasGuidanceCamera() {
        return isGuiding() && predictedFlight != null;
    }

    public static boolean isBoosting() {
        return boosted;
    }

    public static boolean hasGuidanceAudio() {
        return engineSound != null && Minecraft.getInstance().getSoundManager().isActive(engineSound);
    }

    public static boolean isArmed() {
        return armed;
    }

    public static String boostLabel() {
        return BOOST_KEY.getTranslatedKeyMessage().getString();
    }

    public static String abortLabel() {
        return ABORT_KEY.getTranslatedKeyMessage().getString();
    }

    public static int getActiveEntityId() {
        return activeEntityId;
    }

    public static int getGuidanceTicks() {
        return guidanceTicks;
    }

    public static int getAcknowledgedSequence() {
        return acknowledgedSequence;
    }

    public static GuidanceLinkState_neoforge getLinkState() {
        return linkState;
    }

    public static MissileWarhead_neoforge getWarhead() {
        return warhead;
    }

    public static float getCurrentSpeed() {
        return predictedFlight == null ? 0.0F : (float) predictedFlight.speed;
    }

    public static float getGuidanceYaw() {
        return cameraYaw;
    }

    public static float getGuidancePitch() {
        return cameraPitch;
    }

    public static float getGuidanceCameraYaw(final float delta) {
        // `rotLerp` interpolates across the ±180 wrap instead of sweeping through 0.
        return Mth.rotLerp(Mth.clamp(delta, 0.0F, 1.0F), previousYaw, cameraYaw);
    }

    public static float getGuidanceCameraPitch(final float delta) {
        return Mth.lerp(Mth.clamp(delta, 0.0F, 1.0F), previousPitch, cameraPitch);
    }

    public static Vec3 getGuidanceCameraPosition(final float delta) {
        // The camera sits 0.5 blocks ahead of the interpolated missile position, along the
        // interpolated view direction.
        final Vec3 center = previousPosition.lerp(cameraPosition, Mth.clamp(delta, 0.0F, 1.0F));
        return center.add(Vec3.directionFromRotation(
                getGuidanceCameraPitch(delta),
                getGuidanceCameraYaw(delta)
        ).scale(0.5D));
    }

    public static double getAcquireProgress() {
        // With `acquireTicks` at 3, progress is 1 − 3/6 = 0.5.
        return isGuiding() ? 1.0D - acquireTicks / (double) ACQUIRE_TICKS : 0.0D;
    }

    public static double getLaunchX() {
        return launchX;
    }

    public static double getLaunchY() {
        return launchY;
    }

    public static double getLaunchZ() {
        return launchZ;
    }

    public static double getLifetimeSignalLoss() {
        return 0.0D;
    }

    public static boolean hasImpactFeedback() {
        return impactTicks > 0;
    }

    public static float getImpactFlashStrength() {
        return impactTicks / (float) IMPACT_TICKS;
    }

    public static boolean hasImpactCameraShake() {
        return false;
    }

    public static float getImpactShakeYaw() {
        return 0.0F;
    }

    public static float getImpactShakePitch() {
        return 0.0F;
    }

    public static void resetLocalPlayerRenderTracking() {
        localPlayerRendered = false;
    }

    public static void markLocalPlayerRenderedThisFrame() {
        localPlayerRendered = true;
    }

    public static boolean wasLocalPlayerRenderedThisFrame() {
        return localPlayerRendered;
    }

    public static double getProjectedImpactDistance() {
        final Minecraft client = Minecraft.getInstance();
        if (client.level == null || predictedFlight == null) {
            return -1.0D;
        }
        // Casts a 64-block ray along the current camera direction against block colliders and any
        // fluid. The result is -1 on a miss or when there is no prediction.
        final Vec3 end = cameraPosition.add(Vec3.directionFromRotation(cameraPitch, cameraYaw).scale(64.0D));
        final HitResult hit = client.level.clip(new ClipContext(
                cameraPosition,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                client.player
        ));
        return hit.getType() == HitResult.Type.MISS ? -1.0D : cameraPosition.distanceTo(hit.getLocation());
    }

    public static void applyCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
        if (!hasGuidanceCamera()) {
            return;
        }
        // Uses the frame's partial tick, so the angles match `getGuidanceCameraPosition` for the
        // same frame.
        final float delta = (float) event.getPartialTick();
        event.setYaw(getGuidanceCameraYaw(delta));
        event.setPitch(getGuidanceCameraPitch(delta));
    }

    private static void play(final Minecraft client, final SoundEvent event, final float volume, final float pitch) {
        client.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
    }
}
