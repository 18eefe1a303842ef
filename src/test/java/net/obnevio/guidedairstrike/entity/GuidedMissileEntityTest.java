/*
 * Drives GuidedMissileEntity on the server through TestGame. Missiles are placed or launched,
 * steered with sequenced commands and ticked, and the tests read explosions, link state, payloads
 * sent to the player and forced chunks. They cover arming before impact and the power and terrain
 * damage set by warhead and config. They also cover team-based damage, command filtering and rate
 * limits, manual detonation and the link falling from CONNECTED through WEAK and LOST to FAILSAFE.
 * Finally they check the snapshot interval and that a saved missile is discarded on load. Config
 * is global, so each test restores the defaults afterwards.
 */
package net.obnevio.guidedairstrike.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5362;
import net.minecraft.class_8710;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuidedMissileEntityTest {
    @AfterEach
    void restoreDefaults() {
        TestGame.config("{}");
    }

    private static class_1927 flyUntilExplosion(TestGame game, GuidedMissileEntity missile) {
        // Ticks one at a time until the missile dies or MAX_LIFE_TICKS pass, then requires exactly
        // one explosion. Tests that reuse the world clear the explosion list before calling again.
        for (int tick = 0; tick < GuidedMissileEntity.MAX_LIFE_TICKS && missile.method_5805(); ++tick) game.tick(1);
        assertFalse(missile.method_5805());
        assertEquals(1, game.world.explosions.size(), "one explosion");
        return game.world.explosions.get(0);
    }

    /** Straight down onto the ground at x, 16 blocks up: armed by the time it lands. */
    private static GuidedMissileEntity dropAt(TestGame game, MissileWarhead warhead, double x) {
        return game.missile(game.player, warhead, x, TestGame.GROUND + 16.0, 0.0, 0.0F, 88.0F);
    }

    @Test
    void theAutopilotFliesTheLaunchToItsTargetAndExplodesThere() {
        TestGame game = new TestGame();
        // Launching with the tablet starts the autopilot. The target is taken as the point 160
        // blocks along the player's view.
        game.useTablet(game.player, "predator_tablet");
        GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(game.player);
        class_243 target = game.player.method_5745(160.0, 1.0F, false).method_17784();
        class_1927 explosion = flyUntilExplosion(game, missile);
        // The blast must land within 2 blocks of that point, with power 7. Its source type differs
        // from the one produced by the clean warhead or by disabling terrain damage.
        assertEquals(0.0, explosion.position.method_1022(target), 2.0, "explodes at the target " + target + ": " + explosion.position);
        assertEquals(7.0F, explosion.power);
        assertEquals(class_1937.class_7867.field_40891, explosion.sourceType);
        // Health below 20 shows that the controller is not spared by its own blast.
        assertTrue(game.player.method_6032() < 20.0F, "the blast reaches its controller");
        assertEquals(java.util.Set.of(), game.world.method_17984(), "the missile's chunk tickets are released");
    }

    @Test
    void theWarheadAndConfigSetPowerAndTerrainDamage() {
        TestGame game = new TestGame();
        // The clean warhead gives the same source type that turning terrain damage off gives
        // below.
        assertEquals(class_1937.class_7867.field_40888, flyUntilExplosion(game, dropAt(game, MissileWarhead.CLEAN, 50.0)).sourceType);
        TestGame.config("{\"allowTerrainDamage\": false, \"explosionPowerMultiplier\": 1.5}");
        game.world.explosions.clear();
        class_1927 explosion = flyUntilExplosion(game, dropAt(game, MissileWarhead.HIGH_YIELD, 50.0));
        // With a multiplier of 1.5, the high-yield warhead reaches 15, which is 10 before scaling.
        assertEquals(15.0F, explosion.power);
        assertEquals(class_1937.class_7867.field_40888, explosion.sourceType);
    }

    @Test
    void teammatesAreSparedUnlessFriendlyFireAndDamageScales() {
        TestGame game = new TestGame();
        // Doubled entity damage means the stranger must take twice what the default explosion
        // behaviour computes for it.
        TestGame.config("{\"entityDamageMultiplier\": 2.0}");
        // The teammate and the stranger each stand 2 blocks from the impact at x 100.
        class_3222 teammate = game.join(102.0, 0.0F);
        class_3222 stranger = game.join(98.0, 0.0F);
        game.player.team = "red";
        teammate.team = "red";
        class_1927 explosion = flyUntilExplosion(game, dropAt(game, MissileWarhead.STANDARD, 100.0));
        assertFalse(explosion.damaged.containsKey(teammate));
        assertEquals(2.0F * new class_5362().method_55115(explosion, stranger, 1.0F), explosion.damaged.get(stranger), 0.001F);
        // With friendly fire on, the same drop now damages the teammate.
        TestGame.config("{\"friendlyFire\": true}");
        game.world.explosions.clear();
        assertTrue(flyUntilExplosion(game, dropAt(game, MissileWarhead.STANDARD, 100.0)).damaged.containsKey(teammate));
    }

    @Test
    void anUnarmedImpactIsInertAndAnEntityInThePathIsHitFirst() {
        TestGame game = new TestGame();
        // Dropped from only 2 blocks up, this missile hits the ground within five ticks, before it
        // is armed. It dies without any explosion.
        GuidedMissileEntity early = game.missile(game.player, MissileWarhead.STANDARD, 30.0, TestGame.GROUND + 2.0, 0.0, 0.0F, 88.0F);
        game.tick(5);
        assertFalse(early.method_5805());
        assertTrue(game.world.explosions.isEmpty(), "not armed yet");
        // A player standing at x 60 is in the second missile's path, so the blast happens where
        // the missile meets the player, above the ground.
        game.join(60.0, 0.0F);
        class_1927 explosion = flyUntilExplosion(game, game.missile(game.player, MissileWarhead.STANDARD, 60.0, TestGame.GROUND + 16.0, 0.0, 0.0F, 88.0F));
        assertTrue(explosion.position.field_1351 > TestGame.GROUND + 1.5, "stopped by the player standing there: " + explosion.position);
    }

    @Test
    void steeringCommandsAreOrderedCappedAndActed() {
        TestGame game = new TestGame();
        // The limit of 10 packets applies per twenty-tick window, as checked below.
        TestGame.config("{\"maximumPacketsPerSecond\": 10}");
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 70.0F);
        // Arguments after the missile are sequence, client tick, yaw, pitch and action. Sequence 1
        // at tick 1 is accepted as the first command.
        game.steer(game.player, missile, 1, 1, 0.0F, 80.0F, 0);
        assertEquals(1, missile.getLastAcceptedSequence());
        // Each of the next four is refused for one reason. Sequence 1 repeats, tick 0 is older
        // than tick 1, sequence 5000 jumps too far ahead, and action 8 is unknown.
        game.steer(game.player, missile, 1, 2, 0.0F, 80.0F, 0);
        game.steer(game.player, missile, 2, 0, 0.0F, 80.0F, 0);
        game.steer(game.player, missile, 5000, 3, 0.0F, 80.0F, 0);
        game.steer(game.player, missile, 2, 3, 0.0F, 80.0F, 8);
        assertEquals(1, missile.getLastAcceptedSequence(), "repeats, older ticks, long jumps and unknown actions are refused");
        // Sequence 2 at tick 3 with action 4 is accepted and starts boost.
        game.steer(game.player, missile, 2, 3, 0.0F, 80.0F, 4);
        assertTrue(missile.isBoosting());
        // Queues ten more packets, sequences 3 to 12, without ticking between them. The window
        // admits ten packets in all, so after one tick sequence 10 is the last one taken.
        for (int sequence = 3; sequence <= 12; ++sequence) TestGame.send(game.player, missile, sequence, 4, 0.0F, 80.0F, 0);
        game.tick(1);
        assertEquals(10, missile.getLastAcceptedSequence(), "ten packets in a twenty-tick window");
        // Twenty ticks later a new window has opened, and sequence 13 is accepted.
        game.tick(20);
        game.steer(game.player, missile, 13, 5, 0.0F, 80.0F, 0);
        assertEquals(13, missile.getLastAcceptedSequence(), "a new window");
        // Action 1 self-destructs the missile: it dies with no explosion, and the player's last
        // payload ends guidance.
        game.steer(game.player, missile, 14, 6, 0.0F, 80.0F, 1);
        assertFalse(missile.method_5805(), "self-destruct");
        assertTrue(game.world.explosions.isEmpty());
        List<class_8710> payloads = TestGame.received(game.player);
        // The first two payloads the player received start guidance and then send a state
        // snapshot.
        assertInstanceOf(StartGuidanceS2CPayload.class, payloads.get(0));
        assertInstanceOf(MissileStateS2CPayload.class, payloads.get(1));
        assertEquals(new EndGuidanceS2CPayload(missile.method_5628()), payloads.get(payloads.size() - 1));
    }

    @Test
    void detonationWaitsForArmingThenEndsGuidance() {
        TestGame game = new TestGame();
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 70.0F);
        // Action 2 asks for detonation. Before the missile is armed it is accepted, yet nothing
        // happens.
        game.steer(game.player, missile, 1, 1, 0.0F, 70.0F, 2);
        assertTrue(missile.method_5805() && !missile.isArmed(), "not armed: the command is accepted and nothing happens");
        // Five ticks arm the missile. The next detonation explodes it at its own position and
        // sends a detonate payload and then an end payload.
        game.tick(5);
        game.steer(game.player, missile, 2, 2, 0.0F, 70.0F, 2);
        assertFalse(missile.method_5805());
        assertEquals(missile.method_73189().method_1022(game.world.explosions.get(0).position), 0.0, 0.001);
        List<class_8710> payloads = TestGame.received(game.player);
        assertInstanceOf(DetonateGuidanceS2CPayload.class, payloads.get(payloads.size() - 2));
        assertInstanceOf(EndGuidanceS2CPayload.class, payloads.get(payloads.size() - 1));
        // With manual detonation disabled, even an armed missile, six ticks old, ignores action 2.
        TestGame.config("{\"allowManualDetonation\": false}");
        GuidedMissileEntity second = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 70.0F);
        game.tick(6);
        game.steer(game.player, second, 1, 1, 0.0F, 70.0F, 2);
        assertTrue(second.method_5805());
    }

    @Test
    void theLinkGoesWeakLostAndFailsafeWithoutCommands() {
        TestGame game = new TestGame();
        // Short thresholds make the whole sequence quick. With these values the link is CONNECTED
        // for 4 idle ticks, WEAK at tick 5, LOST at tick 6 and FAILSAFE by tick 15, and the
        // missile self-destructs at tick 34.
        TestGame.config("{\"commandWeakTicks\": 4, \"commandLostTicks\": 5, \"connectionLossGraceTicks\": 10, \"failsafeSelfDestructTicks\": 20}");
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 60.0F);
        game.tick(4);
        assertEquals(GuidanceLinkState.CONNECTED, missile.getLinkState());
        game.tick(1);
        assertEquals(GuidanceLinkState.WEAK, missile.getLinkState());
        game.tick(1);
        assertEquals(GuidanceLinkState.LOST, missile.getLinkState());
        game.tick(9);
        assertEquals(GuidanceLinkState.FAILSAFE, missile.getLinkState());
        // Entering FAILSAFE ends guidance for the player straight away, and the player no longer
        // has an active missile, even though the missile keeps flying.
        List<class_8710> payloads = TestGame.received(game.player);
        assertEquals(new EndGuidanceS2CPayload(missile.method_5628()), payloads.get(payloads.size() - 1));
        assertEquals(null, GuidedMissileEntity.getActiveMissile(game.player));
        game.tick(18);
        assertTrue(missile.method_5805());
        game.tick(1);
        assertFalse(missile.method_5805(), "self-destructs after the failsafe time");
        assertTrue(game.world.explosions.isEmpty());
    }

    @Test
    void rangeAndOcclusionWeakenAndLoseTheLink() {
        TestGame game = new TestGame();
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 60.0F);
        // Moves the player about 255 blocks from the missile, past the warning range. The steer
        // that follows makes the missile judge the link from there.
        game.player.method_5808(0.0, 150.0, -250.0, 0.0F, 0.0F);
        game.steer(game.player, missile, 1, 1, 0.0F, 60.0F, 0);
        assertEquals(GuidanceLinkState.WEAK, missile.getLinkState(), "past the warning range");
        // At 320 blocks, level with the missile, the player is past the loss range.
        game.player.method_5808(0.0, 200.0, -320.0, 0.0F, 0.0F);
        game.steer(game.player, missile, 2, 2, 0.0F, 60.0F, 0);
        assertEquals(GuidanceLinkState.LOST, missile.getLinkState(), "past the loss range");
        // At y 55 the ground lies between player and missile, which weakens the link even though
        // the player is right below it.
        game.player.method_5808(0.0, 55.0, 0.0, 0.0F, 0.0F);
        game.tick(10);
        game.steer(game.player, missile, 3, 3, 0.0F, 60.0F, 0);
        assertEquals(GuidanceLinkState.WEAK, missile.getLinkState(), "the ground between them");
        // Back at y 150 with a clear line, the link returns to CONNECTED.
        game.player.method_5808(0.0, 150.0, 0.0, 0.0F, 0.0F);
        game.tick(10);
        game.steer(game.player, missile, 4, 4, 0.0F, 60.0F, 0);
        assertEquals(GuidanceLinkState.CONNECTED, missile.getLinkState());
    }

    @Test
    void snapshotsFollowTheConfiguredInterval() {
        TestGame game = new TestGame();
        // With a five-tick interval, ten ticks yield three payloads in all. The last is a snapshot
        // whose server tick and life ticks are both 10.
        TestGame.config("{\"snapshotIntervalTicks\": 5}");
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 60.0F);
        game.tick(10);
        List<class_8710> payloads = TestGame.received(game.player);
        assertEquals(3, payloads.size());
        MissileStateS2CPayload last = assertInstanceOf(MissileStateS2CPayload.class, payloads.get(2));
        assertEquals(10, last.serverTick());
        assertEquals(10, last.lifeTicks());
    }

    @Test
    void aSavedMissileIsDiscardedWhenLoaded() {
        TestGame game = new TestGame();
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.HIGH_YIELD, 0.0, 200.0, 0.0, 0.0F, 60.0F);
        game.tick(8);
        // Saves the missile after 8 ticks and removes the original before loading the saved data
        // into a new entity.
        class_11372 saved = new class_11372();
        missile.method_5647(saved);
        missile.method_31472();
        GuidedMissileEntity loaded = new GuidedMissileEntity(ModEntities.GUIDED_MISSILE.get(), game.world);
        loaded.method_5651(new class_11368(saved));
        // Warhead, life ticks, session and controller all come back from the saved data.
        assertEquals(MissileWarhead.HIGH_YIELD, loaded.getWarhead());
        assertEquals(8, loaded.getLifeTicks());
        assertTrue(loaded.acceptsSession(missile.getSessionId()) && loaded.isController(game.player));
        // Even so, the loaded missile is accepted into the world, and then it is gone after one
        // tick with no explosion and no active missiles left counted.
        assertTrue(game.world.method_8649(loaded));
        game.tick(1);
        assertFalse(loaded.method_5805());
        assertTrue(game.world.explosions.isEmpty());
        assertEquals(0, GuidedMissileEntity.getActiveMissileCount());
    }
}
