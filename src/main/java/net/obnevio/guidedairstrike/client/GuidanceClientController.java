/*
 * Client-side controller for piloting a guided missile, with all state held in shared static
 * fields. start() saves the camera, perspective and HUD setting and seeds a predicted flight from
 * the server's launch payload. tick() steps that prediction with MissileFlightModel, moves the
 * camera along it and sends the current aim plus queued actions to the server. acceptSnapshot()
 * pulls the prediction and camera toward server snapshots. Key and mouse handlers queue bits in
 * pendingActions for the next tick to send. stop, detonate, abort and every lost-world or
 * lost-entity case end through finish(), which restores the saved view and clears the session.
 */
package net.obnevio.guidedairstrike.client;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel;
import net.obnevio.guidedairstrike.network.GuidanceActions;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.MissileSteerC2SPayload;
import net.obnevio.guidedairstrike.network.ModPayloads;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModSounds;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_5498;

import org.lwjgl.glfw.GLFW;

public final class GuidanceClientController {
    public static final double OPTICAL_FOV = 38.0;
    /**
     * Mouse look is ignored until this many ticks have passed; getAcquireProgress runs from 0 to 1
     * over them, e.g. 3 ticks left gives 0.5.
     */
    private static final int ACQUIRE_TICKS = 6;
    /**
     * getImpactFlashStrength falls linearly over this many ticks after a detonation, e.g. 4 ticks
     * left gives 0.5.
     */
    private static final int IMPACT_TICKS = 8;
    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(
            class_2960.method_60655(GuidedAirstrikeMod.MOD_ID, "controls"));
    private static final class_304 ABORT_KEY = new class_304(
            "key.guided_airstrike.abort", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, CATEGORY);
    /**
     * Unbound by default, so detonating needs a key or button the player assigns.
     */
    private static final class_304 DETONATE_KEY = new class_304(
            "key.guided_airstrike.detonate", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
    private static final class_304 BOOST_KEY = new class_304(
            "key.guided_airstrike.boost", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, CATEGORY);

    /**
     * -1 means no session; isGuiding and every guard built on it test for a value >= 0.
     */
    private static int activeEntityId = -1;
    private static int acquireTicks;
    private static int guidanceTicks;
    /**
     * Increases by one with every steer packet; acknowledgedSequence holds the highest value the
     * server has echoed and never decreases within a session.
     */
    private static int sequence;
    private static int acknowledgedSequence = -1;
    /**
     * guidanceTicks at the last accepted snapshot; a gap of more than 60 ticks makes tick() abort.
     */
    private static int lastSnapshotTick;
    /**
     * Consecutive ticks without a live missile entity; more than 40 ends guidance without sending
     * ABORT.
     */
    private static int missingEntityTicks;
    /**
     * Bitmask of GuidanceActions bits queued by input handlers since the last tick.
     */
    private static int pendingActions;
    /**
     * Counts down in every tick, guiding or not, and finish() leaves it alone, so the impact flash
     * outlasts the session.
     */
    private static int impactTicks;

    private static UUID sessionId;
    /**
     * Compared by identity in tick(), so any change of client world ends guidance.
     */
    private static Object guidanceWorld;
    private static class_1297 savedCamera;
    private static class_5498 savedPerspective;
    private static boolean savedHudHidden;
    /**
     * True only between start() and finish(); it stops finish() from overwriting view settings
     * that start() never saved.
     */
    private static boolean changedState;
    private static boolean boosted;
    private static boolean armed;
    private static boolean localPlayerRendered;

    /**
     * The direction the player commands with the mouse; the camera angles below follow the
     * predicted flight, which turns toward this aim over time.
     */
    private static float aimYaw;
    private static float aimPitch;
    private static float cameraYaw;
    /**
     * The previous tick's camera values; the render getters interpolate between these and the
     * current ones.
     */
    private static float previousYaw;
    private static float cameraPitch;
    private static float previousPitch;
    private static class_243 cameraPosition = class_243.field_1353;
    private static class_243 previousPosition = class_243.field_1353;
    /**
     * Null outside a session; hasGuidanceCamera and several guards treat null as no active flight.
     */
    private static MissileFlightModel.State predictedFlight;
    private static MissileWarhead warhead = MissileWarhead.STANDARD;
    private static GuidanceLinkState linkState = GuidanceLinkState.CONNECTED;
    private static MissileEngineSoundInstance engineSound;
    private static double launchX;
    private static double launchY;
    private static double launchZ;

    private GuidanceClientController() {
    }

    public static class_304 abortKey() {
        return ABORT_KEY;
    }

    public static class_304 detonateKey() {
        return DETONATE_KEY;
    }

    public static class_304 boostKey() {
        return BOOST_KEY;
    }

    public static void register() {
    }

    public static void start(StartGuidanceS2CPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // Ending an active session first restores the real view, so the saved camera and HUD
        // setting captured next are the player's own and not the guidance view.
        if (isGuiding()) {
            finish(client);
        }
        guidanceWorld = client.field_1687;
        savedCamera = client.method_1560();
        savedPerspective = client.field_1690.method_31044();
        savedHudHidden = client.field_1690.field_1842;
        changedState = true;
        // Show the HUD while guiding; the previous setting is restored in finish().
        client.field_1690.field_1842 = false;
        client.field_1690.method_31043(class_5498.field_26664);
        class_304.method_1437();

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
        linkState = GuidanceLinkState.CONNECTED;
        warhead = MissileWarhead.byIndex(payload.warheadIndex());
        aimYaw = class_3532.method_15393(payload.yaw());
        // The starting aim is clamped like mouse look, so an out-of-range launch pitch can't put
        // the aim outside the dive range.
        aimPitch = (float) MissileFlightModel.clampDivePitch(payload.pitch());
        cameraYaw = previousYaw = aimYaw;
        cameraPitch = previousPitch = aimPitch;
        cameraPosition = previousPosition = new class_243(payload.x(), payload.y(), payload.z());
        // Speed is floored at 0.1 so the prediction never starts still, e.g. a payload speed of 0
        // moves the camera 0.1 per tick.
        predictedFlight = new MissileFlightModel.State(aimYaw, aimPitch, 0.0, 0.0, Math.max(0.1, payload.speed()));
        launchX = payload.launchX();
        launchY = payload.launchY();
        launchZ = payload.launchZ();
        play(client, ModSounds.FEED_START.get(), 0.32F, 1.0F);
    }

    public static void acceptSnapshot(MissileStateS2CPayload snapshot) {
        // Drops snapshots from another session or entity, such as a late packet from an earlier
        // launch.
        if (!isGuiding() || sessionId == null || !sessionId.equals(snapshot.sessionId())
                || activeEntityId != snapshot.entityId() || predictedFlight == null) {
            return;
        }
        // Using max keeps an out-of-order snapshot from moving the acknowledgement backwards.
        acknowledgedSequence = Math.max(acknowledgedSequence, snapshot.acknowledgedSequence());
        lastSnapshotTick = guidanceTicks;
        linkState = GuidanceLinkState.byIndex(snapshot.linkState());
        armed = snapshot.armed();
        // Boost latches: once client or server reports it, it stays on for the session.
        boosted |= snapshot.boosting();
        predictedFlight.boosted = boosted;

        class_243 authoritative = new class_243(snapshot.x(), snapshot.y(), snapshot.z());
        double error = cameraPosition.method_1022(authoritative);
        // An error above 8 snaps both current and previous position, so frame interpolation
        // doesn't sweep across the gap. Smaller errors are blended: 12% under 0.35, otherwise 32%,
        // e.g. an error of 2 moves the camera 0.64 toward the server position.
        if (error > 8.0) {
            previousPosition = authoritative;
            cameraPosition = authoritative;
        } else {
            cameraPosition = cameraPosition.method_35590(authoritative, error < 0.35 ? 0.12 : 0.32);
        }

        // Flight values move 38% toward the snapshot, or take it fully after a snap; yaw blends
        // the wrapped difference rather than the raw values. For example, a pitch of -30 against a
        // snapshot of -20 becomes -26.2.
        double blend = error > 8.0 ? 1.0 : 0.38;
        predictedFlight.yaw += MissileFlightModel.wrapDegrees(snapshot.yaw() - predictedFlight.yaw) * blend;
        predictedFlight.pitch = class_3532.method_16436(blend, predictedFlight.pitch, snapshot.pitch());
        predictedFlight.yawRate = class_3532.method_16436(blend, predictedFlight.yawRate, snapshot.yawRate());
        predictedFlight.pitchRate = class_3532.method_16436(blend, predictedFlight.pitchRate, snapshot.pitchRate());
        predictedFlight.speed = class_3532.method_16436(blend, predictedFlight.speed, snapshot.speed());
    }

    public static void tick(class_310 client) {
        // World audio advances every tick, even when nothing is being guided.
        PredatorWorldAudio.tick();

        if (impactTicks > 0) {
            impactTicks--;
        }
        if (!isGuiding()) {
            return;
        }
        // Losing the world, the player or the session ends guidance locally, without sending
        // ABORT.
        if (client.field_1687 == null || client.field_1687 != guidanceWorld
                || client.field_1724 == null || !client.field_1724.method_5805()
                || predictedFlight == null || sessionId == null) {
            finish(client);
            return;
        }
        // An open screen, a queued abort, or 60 ticks without a snapshot aborts, and the server is
        // sent ABORT.
        if (client.field_1755 != null || (pendingActions & GuidanceActions.ABORT) != 0 || guidanceTicks - lastSnapshotTick > 60) {
            abort(client);
            return;
        }

        // Short gaps in the missile entity are tolerated; only more than 40 missing ticks in a row
        // ends the session.
        class_1297 missile = client.field_1687.method_8469(activeEntityId);
        if (missile instanceof GuidedMissileEntity && missile.method_5805()) {
            missingEntityTicks = 0;
        } else if (++missingEntityTicks > 40) {
            finish(client);
            return;
        }

        class_304.method_1437();
        guidanceTicks++;
        if (acquireTicks > 0) {
            acquireTicks--;
        }

        // Previous values are captured before stepping, so render interpolation spans exactly this
        // tick's movement.
        previousPosition = cameraPosition;
        previousYaw = cameraYaw;
        previousPitch = cameraPitch;
        predictedFlight.boosted = boosted;
        // The prediction turns toward the aim using the warhead's flight profile. The camera then
        // advances by the unit direction of the new pitch and yaw scaled by speed, e.g. 1.5 per
        // tick at speed 1.5.
        MissileFlightModel.stepDirect(
                predictedFlight, warhead.getFlightProfile(),
                aimYaw, aimPitch);
        cameraPosition = cameraPosition.method_1019(
                class_243.method_1030((float) predictedFlight.pitch, (float) predictedFlight.yaw)
                        .method_1029().method_1021(predictedFlight.speed));
        cameraYaw = (float) predictedFlight.yaw;
        cameraPitch = (float) predictedFlight.pitch;

        // A packet goes out every tick even with no actions, so the server always gets the current
        // aim; queued actions are cleared only after they are sent.
        send(pendingActions);
        pendingActions = 0;

        // The engine loop is rebuilt when it is absent, done, or needsRecovery reports trouble
        // given whether it is still playing; the old instance is stopped first so two loops never
        // overlap.
        if (engineSound == null || engineSound.method_4793()
                || engineSound.needsRecovery(client.method_1483().method_4877(engineSound))) {
            if (engineSound != null) {
                client.method_1483().method_4870(engineSound);
            }
            engineSound = new MissileEngineSoundInstance(activeEntityId);
            client.method_1483().method_4873(engineSound);
        }
    }

    private static void send(int actions) {
        // After finish() has cleared the session, sending does nothing; each packet carries the
        // next sequence number and the current guidance tick.
        if (sessionId == null || activeEntityId < 0) {
            return;
        }
        ModPayloads.sendToServer(new MissileSteerC2SPayload(
                activeEntityId, sessionId, sequence++, guidanceTicks, aimYaw, aimPitch, actions));
    }

    private static void abort(class_310 client) {
        // ABORT must be sent before finish(), which clears sessionId and activeEntityId and would
        // make send() drop it.
        send(GuidanceActions.ABORT);
        finish(client);
    }

    public static void stop(int entityId) {
        // End messages for any other entity are ignored.
        if (entityId == activeEntityId) {
            finish(class_310.method_1551());
        }
    }

    public static void detonate(int entityId, double x, double y, double z) {
        if (entityId != activeEntityId) {
            return;
        }
        // Set before finish(), which doesn't reset it, so the flash plays for 8 ticks after the
        // normal view returns.
        impactTicks = IMPACT_TICKS;
        finish(class_310.method_1551());
    }

    private static void finish(class_310 client) {
        GrayscaleFeed.close();
        if (engineSound != null) {
            client.method_1483().method_4870(engineSound);
        }
        if (changedState) {
            // The camera returns to the saved entity only if it is alive and in the current world;
            // otherwise it returns to the player.
            if (client.field_1724 != null) {
                client.method_1504(savedCamera != null && savedCamera.method_5805()
                        && savedCamera.method_73183() == client.field_1687
                        ? savedCamera : client.field_1724);
            }
            client.field_1690.field_1842 = savedHudHidden;
            if (savedPerspective != null) {
                client.field_1690.method_31043(savedPerspective);
            }
            class_304.method_1437();
        }
        // warhead, linkState, guidanceTicks and the launch coordinates survive until the next
        // start(), which resets or overwrites them.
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

    public static boolean handleGuidanceKey(long window, class_11908 keyEvent, int action) {
        class_310 client = class_310.method_1551();
        // Returns false when not guiding, when a screen is open or when the event is for another
        // window, and true for every other key while guiding, releases included.
        if (!isGuiding() || client.field_1755 != null || window != client.method_22683().method_4490()) {
            return false;
        }
        int key = keyEvent.comp_4795();
        // Escape aborts guidance
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape aborts on the spot, whereas the abort binding is only queued for the next
            // tick; both end up sending ABORT.
            if (action == GLFW.GLFW_PRESS) {
                abort(client);
            }
            return false;
        }
        // F2 is passed through
        if (key == GLFW.GLFW_KEY_F2) {
            return false;
        }
        // Only presses act. Abort is checked before boost and detonate, so a key bound to several
        // of them only aborts.
        if (action == GLFW.GLFW_PRESS) {
            if (ABORT_KEY.method_1417(keyEvent)) {
                pendingActions |= GuidanceActions.ABORT;
            } else if (BOOST_KEY.method_1417(keyEvent)) {
                boost();
            } else if (DETONATE_KEY.method_1417(keyEvent)) {
                pendingActions |= GuidanceActions.DETONATE;
            }
        }
        return true;
    }

    public static boolean handleGuidanceMouse(long window, class_11910 button, int action) {
        class_310 client = class_310.method_1551();
        if (!isGuiding() || client.field_1755 != null || window != client.method_22683().method_4490()) {
            return false;
        }
        if (action == GLFW.GLFW_PRESS) {
            class_11909 event = new class_11909(0.0, 0.0, button);
            // Buttons check boost first, unlike keys, so a button bound to both boost and abort
            // only boosts.
            if (BOOST_KEY.method_1433(event)) {
                boost();
            } else if (ABORT_KEY.method_1433(event)) {
                pendingActions |= GuidanceActions.ABORT;
            } else if (DETONATE_KEY.method_1433(event)) {
                pendingActions |= GuidanceActions.DETONATE;
            }
        }
        return true;
    }

    private static void boost() {
        // Boost fires once per session; later presses do nothing until finish() clears the flag.
        if (!isGuiding() || boosted) {
            return;
        }
        boosted = true;
        if (predictedFlight != null) {
            predictedFlight.boosted = true;
        }
        // Sets the literal bit 4 in the pending action mask, alongside the named GuidanceActions
        // bits.
        pendingActions |= 4;
        play(class_310.method_1551(), ModSounds.BOOST_IGNITION.get(), 0.48F, 1.0F);
    }

    public static void applyMouseLook(double dx, double dy) {
        // Mouse movement is dropped during acquisition and outside guidance.
        if (!isControlReady()) {
            return;
        }
        // Each mouse unit turns the aim by 0.12, e.g. dx of 50 adds 6 to yaw. Yaw is wrapped with
        // the same helper as in start(), and pitch is clamped to the dive range.
        aimYaw = class_3532.method_15393(aimYaw + (float) dx * 0.12F);
        aimPitch = (float) MissileFlightModel.clampDivePitch(aimPitch + (float) dy * 0.12F);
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
        return engineSound != null && class_310.method_1551().method_1483().method_4877(engineSound);
    }

    public static boolean isArmed() {
        return armed;
    }

    public static String boostLabel() {
        return BOOST_KEY.method_16007().getString();
    }

    public static String abortLabel() {
        return ABORT_KEY.method_16007().getString();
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

    public static GuidanceLinkState getLinkState() {
        return linkState;
    }

    public static MissileWarhead getWarhead() {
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

    public static float getGuidanceCameraYaw(float delta) {
        // Clamping delta to 0..1 keeps the view between the previous and current tick and never
        // extrapolates beyond them.
        return class_3532.method_17821(class_3532.method_15363(delta, 0.0F, 1.0F), previousYaw, cameraYaw);
    }

    public static float getGuidanceCameraPitch(float delta) {
        return class_3532.method_16439(class_3532.method_15363(delta, 0.0F, 1.0F), previousPitch, cameraPitch);
    }

    public static class_243 getGuidanceCameraPosition(float delta) {
        // The camera sits 0.5 ahead of the interpolated missile position along the interpolated
        // view direction.
        class_243 center = previousPosition.method_35590(cameraPosition, class_3532.method_15363(delta, 0.0F, 1.0F));
        return center.method_1019(class_243.method_1030(getGuidanceCameraPitch(delta), getGuidanceCameraYaw(delta)).method_1021(0.5));
    }

    public static double getAcquireProgress() {
        return isGuiding() ? 1.0 - acquireTicks / (double) ACQUIRE_TICKS : 0.0;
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
        return 0.0;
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
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || predictedFlight == null) {
            return -1.0;
        }
        // Casts a 64-long ray from the camera along the current view, with the player as the
        // raycast entity. It returns -1 when there is no world, no prediction or no hit, otherwise
        // the distance to the hit point.
        class_243 end = cameraPosition.method_1019(class_243.method_1030(cameraPitch, cameraYaw).method_1021(64.0));
        class_239 hit = client.field_1687.method_17742(new class_3959(
                cameraPosition, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347, client.field_1724));
        return hit.method_17783() == class_239.class_240.field_1333
                ? -1.0 : cameraPosition.method_1022(hit.method_17784());
    }

    private static void play(class_310 client, class_3414 event, float volume, float pitch) {
        client.method_1483().method_4873(class_1109.method_4757(event, pitch, volume));
    }
}
