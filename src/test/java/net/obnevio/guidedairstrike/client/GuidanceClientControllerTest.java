/*
 * Exercises the client guidance controller through a TestClient, where each tick runs the server,
 * delivers its payloads and runs the client tick event. Tests cover the registered keys and
 * receivers and one accepted steering command per tick. They check that snapshots from another
 * session are ignored and that an open screen, 60 ticks without snapshots or an abort key end the
 * session. Others check what comes back when guidance ends, the eight-tick impact flash, the
 * starting camera, the dive clamp, mouse look, the engine sound distances and the tablet's opening
 * animation. The default config is restored after each test.
 */
package net.obnevio.guidedairstrike.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_1144;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.minecraft.class_5272;
import net.minecraft.class_5498;
import net.minecraft.class_8710;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModSounds;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuidanceClientControllerTest {
    /**
     * Window handle given to the key and mouse handlers; calls with WINDOW + 1 are expected to be
     * passed over as another window's input.
     */
    private static final long WINDOW = 1L;

    @AfterEach
    void restoreDefaults() {
        TestGame.config("{}");
    }

    /**
     * launch also ticks once, so the start payload has reached the client before the server's
     * active missile for the player is returned.
     */
    private static GuidedMissileEntity launched(TestClient test) {
        test.launch("predator_tablet");
        return GuidedMissileEntity.getActiveMissile(test.game.player);
    }

    /** Sends a command to the server as if from the client, past any sequence the client used. */
    private static void serverCommand(TestClient test, GuidedMissileEntity missile, int actions) {
        // Sequence 4000 and client tick 100000 lie beyond what the client sends in these short
        // tests, so the command is not taken for an old one; the tests use actions 1 to end
        // guidance and 2 to detonate.
        TestGame.send(test.game.player, missile, 4000, 100000, missile.method_36454(), missile.method_36455(), actions);
    }

    /**
     * Only sounds started since the TestClient constructor cleared the lists count.
     */
    private static boolean played(class_1144 sounds, class_2960 id) {
        return sounds.started.stream().anyMatch(sound -> sound.method_4775().equals(id));
    }

    @Test
    void theClientEntryPointRegistersKeysTickAndReceivers() {
        TestClient test = new TestClient();
        assertTrue(KeyBindingHelper.registered().containsAll(List.of(GuidanceClientController.abortKey(),
            GuidanceClientController.detonateKey(), GuidanceClientController.boostKey())));
        GuidedMissileEntity missile = launched(test);
        assertTrue(GuidanceClientController.isGuiding(), "the start payload reached the controller through its receiver");
        assertEquals(missile.method_5628(), GuidanceClientController.getActiveEntityId());
        // The feed start sound plays when the session starts.
        assertTrue(played(test.client.method_1483(), ModSounds.FEED_START.get().comp_3319()));
    }

    @Test
    void eachClientTickSendsOneSteerPacketTheMissileAccepts() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        // Two ticks settle the session first; each of the next five sends one command, so the
        // accepted sequence rises by exactly five.
        test.tick(2);
        int accepted = missile.getLastAcceptedSequence();
        test.tick(5);
        assertEquals(accepted + 5, missile.getLastAcceptedSequence());
        assertEquals(GuidanceLinkState.CONNECTED, missile.getLinkState());
        assertTrue(GuidanceClientController.getAcknowledgedSequence() >= accepted, "snapshots acknowledge the commands");
    }

    @Test
    void snapshotsOfAnotherSessionAreIgnored() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        test.tick(3);
        int acknowledged = GuidanceClientController.getAcknowledgedSequence();
        // Same entity id but a random session id, with a higher sequence, a LOST link and other
        // fields set; none of it may reach the controller's state.
        GuidanceClientController.acceptSnapshot(new MissileStateS2CPayload(missile.method_5628(), UUID.randomUUID(), 999, 3, 0, 0, 0, 0, 0, 0,
            0.0F, 70.0F, 0.0F, 0.0F, 1.0F, GuidanceLinkState.LOST.ordinal(), 3, true, true));
        assertEquals(acknowledged, GuidanceClientController.getAcknowledgedSequence());
        assertEquals(GuidanceLinkState.CONNECTED, GuidanceClientController.getLinkState());
        assertFalse(GuidanceClientController.isBoosting());
    }

    @Test
    void anOpenScreenAbortsAndTellsTheServer() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        test.tick(2);
        // Opening a screen while guiding aborts; the abort reaches the server within two ticks and
        // removes the missile without an explosion.
        test.client.field_1755 = new class_437();
        test.tick(2);
        assertFalse(GuidanceClientController.isGuiding());
        assertFalse(missile.method_5805(), "the abort action self-destructs the missile");
        assertTrue(test.game.world.explosions.isEmpty());
    }

    @Test
    void sixtyTicksWithoutASnapshotAbort() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        // With delivery off, each payload is cleared before it reaches the client, so no snapshots
        // arrive: guidance survives 60 such ticks, ends on the 61st, and the missile is gone a
        // tick later.
        for (int tick = 0; tick < 60; ++tick) test.tick(false);
        assertTrue(GuidanceClientController.isGuiding());
        test.tick(false);
        assertFalse(GuidanceClientController.isGuiding());
        test.tick(false);
        assertFalse(missile.method_5805());
    }

    @Test
    void theEndPayloadRestoresCameraHudAndPerspective() {
        TestClient test = new TestClient();
        // A hidden HUD and a non-default perspective are set before launch so the end of guidance
        // has something to restore; while guiding, the HUD shows and the perspective is
        // field_26664.
        test.client.field_1690.field_1842 = true;
        test.client.field_1690.method_31043(class_5498.field_26665);
        GuidedMissileEntity missile = launched(test);
        assertFalse(test.client.field_1690.field_1842, "the HUD shows while guiding");
        assertEquals(class_5498.field_26664, test.client.field_1690.method_31044());
        // Action 1 ends the session from the server; the end payload restores the HUD flag, the
        // saved perspective and the player as camera entity, with no impact feedback.
        serverCommand(test, missile, 1);
        test.tick(1);
        assertFalse(GuidanceClientController.isGuiding());
        assertTrue(test.client.field_1690.field_1842);
        assertEquals(class_5498.field_26665, test.client.field_1690.method_31044());
        assertEquals(test.player, test.client.method_1560());
        assertFalse(GuidanceClientController.hasImpactFeedback());
    }

    @Test
    void theDetonatePayloadEndsGuidanceWithAnEightTickFlash() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        // Seven ticks pass before detonating, the same wait the detonate-key test uses before it
        // expects an explosion.
        test.tick(7);
        serverCommand(test, missile, 2);
        test.tick(1);
        assertFalse(GuidanceClientController.isGuiding());
        // The flash spans eight ticks and has already taken one step in the tick that delivered
        // it, giving 7/8; three more ticks give 4/8 = 0.5, and four more end the feedback.
        assertEquals(7 / 8.0F, GuidanceClientController.getImpactFlashStrength(), "the flash began at full strength this tick");
        test.tick(3);
        assertEquals(0.5F, GuidanceClientController.getImpactFlashStrength());
        test.tick(4);
        assertFalse(GuidanceClientController.hasImpactFeedback());
    }

    @Test
    void theCameraStartsHalfABlockAheadOfTheMissileAndFollowsIt() {
        TestClient test = new TestClient();
        // Started directly with pitch 20; the controller raises it to 55, the low end of the dive
        // clamp (the mouse-look test shows 88 as the high end), and puts the camera half a block
        // along the look vector from (10, 200, 10).
        GuidanceClientController.start(new StartGuidanceS2CPayload(4242, UUID.randomUUID(), 30.0F, 20.0F, 10.0, 200.0, 10.0, 1.0F,
            MissileWarhead.CLEAN.ordinal(), 0.0, 64.0, 0.0));
        assertEquals(MissileWarhead.CLEAN, GuidanceClientController.getWarhead());
        assertEquals(55.0F, GuidanceClientController.getGuidancePitch(), "the pitch starts inside the dive clamp");
        class_243 expected = new class_243(10.0, 200.0, 10.0).method_1019(class_243.method_1030(55.0F, 30.0F).method_1021(0.5));
        assertEquals(0.0, GuidanceClientController.getGuidanceCameraPosition(1.0F).method_1022(expected), 1.0E-6);
        assertEquals(0.0, GuidanceClientController.getAcquireProgress());
        GuidanceClientController.stop(4242);
        assertFalse(GuidanceClientController.isGuiding());
    }

    @Test
    void keysWhileGuiding() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        // Pressing boost twice plays the ignition sound only once, and the missile is boosting two
        // ticks later.
        assertTrue(GuidanceClientController.handleGuidanceMouse(WINDOW, new class_11910(0, 0), 1), "boost is the left button");
        assertTrue(GuidanceClientController.isBoosting());
        GuidanceClientController.handleGuidanceMouse(WINDOW, new class_11910(0, 0), 1);
        assertEquals(1, test.client.method_1483().started.stream().filter(sound -> sound.method_4775().equals(ModSounds.BOOST_IGNITION.get().comp_3319())).count());
        test.tick(2);
        assertTrue(missile.isBoosting());
        // The key handler returns false to let a key through to the game and true to keep it: F2,
        // another window and an open screen pass, while other keys are kept without ending the
        // session.
        assertFalse(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(291, 0, 0), 1), "F2 passes");
        assertFalse(GuidanceClientController.handleGuidanceKey(WINDOW + 1, new class_11908(88, 0, 0), 1), "another window");
        test.client.field_1755 = new class_437();
        assertFalse(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(88, 0, 0), 1), "a screen is open");
        test.client.field_1755 = null;
        assertTrue(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(65, 0, 0), 1), "other keys are kept from the game");
        assertTrue(GuidanceClientController.isGuiding());
        assertTrue(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(88, 0, 0), 1), "X aborts");
        test.tick(2);
        assertFalse(GuidanceClientController.isGuiding());
        assertFalse(missile.method_5805());

        launched(test);
        // Escape is let through to the game but still ends the session.
        assertFalse(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(256, 0, 0), 1), "Escape passes");
        assertFalse(GuidanceClientController.isGuiding(), "and aborts");
    }

    @Test
    void aBoundDetonateKeyDetonatesTheArmedMissile() {
        TestClient test = new TestClient();
        // Binds detonate for this test only; the finally block sets it back to -1 so later tests
        // see it unbound.
        GuidanceClientController.detonateKey().code = 86;
        try {
            GuidedMissileEntity missile = launched(test);
            test.tick(7);
            assertTrue(GuidanceClientController.handleGuidanceKey(WINDOW, new class_11908(86, 0, 0), 1));
            test.tick(2);
            assertFalse(missile.method_5805());
            assertEquals(1, test.game.world.explosions.size());
            assertTrue(GuidanceClientController.hasImpactFeedback());
        } finally {
            GuidanceClientController.detonateKey().code = -1;
        }
    }

    @Test
    void mouseLookWaitsForTheFeedAndKeepsTheDiveClamp() {
        TestClient test = new TestClient();
        launched(test);
        float yaw = GuidanceClientController.getGuidanceYaw();
        // Mouse movement before the controller reports ready is dropped, so the yaw stays within a
        // degree over six ticks.
        GuidanceClientController.applyMouseLook(500.0, 0.0);
        test.tick(6);
        assertTrue(GuidanceClientController.isControlReady());
        float settled = GuidanceClientController.getGuidanceYaw();
        assertEquals(yaw, settled, 1.0, "the early mouse movement was ignored");
        // A large downward move pins pitch at 88, and the horizontal 50 turns yaw by about 6
        // degrees once 40 ticks have let it settle.
        GuidanceClientController.applyMouseLook(50.0, 1000.0);
        test.tick(40);
        assertEquals(settled + 6.0F, GuidanceClientController.getGuidanceYaw(), 0.5);
        assertEquals(88.0F, GuidanceClientController.getGuidancePitch(), 0.5);
    }

    @Test
    void theEngineLoopFollowsTheSessionAndNearbyMissilesGetAMotor() {
        TestClient test = new TestClient();
        launched(test);
        test.tick(1);
        class_1144 sounds = test.client.method_1483();
        assertTrue(sounds.playing.stream().anyMatch(sound -> sound.method_4775().equals(ModSounds.GUIDANCE_LOOP.get().comp_3319())));
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        assertTrue(sounds.playing.stream().noneMatch(sound -> sound.method_4775().equals(ModSounds.GUIDANCE_LOOP.get().comp_3319())));

        // A second player 500 blocks away owns a missile placed 90 blocks from the client player,
        // so only the nearby-missile path can start an engine loop here.
        var pilot = test.game.join(500.0, 0.0F);
        GuidedMissileEntity passing = test.game.missile(pilot, MissileWarhead.STANDARD, 90.0, TestGame.GROUND, 0.0, 0.0F, 70.0F);
        GuidanceClientController.tick(test.client);
        // The engine loop starts within 96 blocks, keeps a single instance playing at 105 and
        // stops beyond 112; once stopped, being back at 105 does not restart it because that is
        // past 96.
        assertTrue(sounds.playing.stream().anyMatch(sound -> sound.method_4775().equals(ModSounds.ENGINE_LOOP.get().comp_3319())), "within 96 blocks");
        passing.method_5814(105.0, TestGame.GROUND, 0.0);
        GuidanceClientController.tick(test.client);
        assertEquals(1, sounds.playing.stream().filter(sound -> sound.method_4775().equals(ModSounds.ENGINE_LOOP.get().comp_3319())).count(), "kept until 112");
        passing.method_5814(113.0, TestGame.GROUND, 0.0);
        GuidanceClientController.tick(test.client);
        assertTrue(sounds.playing.stream().noneMatch(sound -> sound.method_4775().equals(ModSounds.ENGINE_LOOP.get().comp_3319())));
        passing.method_5814(105.0, TestGame.GROUND, 0.0);
        GuidanceClientController.tick(test.client);
        assertTrue(sounds.playing.stream().noneMatch(sound -> sound.method_4775().equals(ModSounds.ENGINE_LOOP.get().comp_3319())), "not restarted past 96");
    }

    @Test
    void theTabletOpensOverTwelveUseTicks() {
        TestClient test = new TestClient();
        var tablet = TestGame.item("predator_tablet");
        // Reads the tablet's opening property, which follows how long the held stack has been in
        // use: 6 of 12 ticks gives 0.5.
        var opening = class_5272.get(tablet, class_2960.method_60655("guided_airstrike", "opening"));
        class_1799 held = new class_1799(tablet);
        class_1799 other = new class_1799(tablet);
        test.player.method_6122(class_1268.field_5808, held);
        test.player.method_6019(class_1268.field_5808);
        for (int tick = 0; tick < 6; ++tick) test.player.method_5773();
        assertEquals(0.5F, opening.call(held, test.client.field_1687, test.player, 0));
        // A stack that is not the one being used stays at 0.
        assertEquals(0.0F, opening.call(other, test.client.field_1687, test.player, 0), "another tablet stays shut");
        for (int tick = 0; tick < 10; ++tick) test.player.method_5773();
        // Past twelve ticks the value stays at 1.0, and letting go drops it back to 0.
        assertEquals(1.0F, opening.call(held, test.client.field_1687, test.player, 0));
        test.player.method_6021();
        assertEquals(0.0F, opening.call(held, test.client.field_1687, test.player, 0));
    }
}
