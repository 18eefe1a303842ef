/*
 * Checks what ThermalGuidanceOverlay draws into a recording draw context in each phase of
 * guidance. The phases covered are the dark acquiring screen, the telemetry text and key hints
 * once the view is up, the SIGNAL LOST banner, the impact flash and its fade, and the target
 * markers. Guidance is driven either by launching through the test client or by calling
 * GuidanceClientController start, snapshot and detonate directly and then ticking it. The
 * controller, the open screen and the camera are shared client state, and the reset method returns
 * all three to a known starting point after every test.
 */
package net.obnevio.guidedairstrike.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThermalGuidanceOverlayTest {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    /**
     * Colours the overlay uses for hint text and target markers. The tests pick texts and fills
     * out of a frame by these values.
     */
    private static final int HINT = 0xBFD9DDDA;
    private static final int MARKER = 0xDCD47498;
    /**
     * Entity type whose box is 0.6 wide and 1.95 high. The range test uses this height to place
     * the camera 181 blocks above a point 0.65 of the way up a monster.
     */
    private static final class_1299<class_1309> CREATURE = class_1299.class_1300.<class_1309>method_5903((type, world) -> null, class_1311.field_17715)
        .method_17687(0.6F, 1.95F).method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("test", "creature")));

    private static class Animal extends class_1309 {
        Animal(class_1937 world) {
            super(CREATURE, world);
        }
    }

    /**
     * Monster differs from Animal only in the hostile interface, so a marker count separates the
     * two.
     */
    private static class Monster extends Animal implements class_1569 {
        Monster(class_1937 world) {
            super(world);
        }
    }

    @AfterEach
    void reset() {
        class_310 client = class_310.method_1551();
        // Closes any screen, since the overlay draws nothing while one is open.
        client.field_1755 = null;
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        // Eight ticks after stopping let any impact flash run out; the flash test shows a flash
        // lasts eight ticks.
        for (int tick = 0; tick < 8; ++tick) GuidanceClientController.tick(client);
        class_4184 camera = client.field_1773.method_19418();
        camera.pos = class_243.field_1353;
        camera.yaw = 0.0F;
        camera.pitch = 0.0F;
    }

    private static class_332 render(int width, int height, float delta) {
        // A fresh recording context per call means fills and texts hold only this frame.
        class_332 draw = new class_332(width, height);
        ThermalGuidanceOverlay.render(draw, width, height, delta);
        return draw;
    }

    private static class_332 render() {
        return render(WIDTH, HEIGHT, 0.0F);
    }

    private static List<String> texts(class_332 draw) {
        return draw.texts.stream().map(class_332.Text::text).toList();
    }

    private static GuidedMissileEntity launched(TestClient test) {
        test.launch("predator_tablet");
        return GuidedMissileEntity.getActiveMissile(test.game.player);
    }

    /** The next snapshot of the missile as the server would send it, with the given link state and boost. */
    private static void snapshot(GuidedMissileEntity missile, GuidanceLinkState link, boolean boosting) {
        // Reuses the missile's own id, session and pose, so the controller takes this as the next
        // state of the live guidance. The remaining numbers are fixed zeros and ones, so only the
        // link state and the boost flag vary between calls.
        GuidanceClientController.acceptSnapshot(new MissileStateS2CPayload(missile.method_5628(), missile.getSessionId(), 0, 0,
            missile.method_23317(), missile.method_23318(), missile.method_23321(), 0, 0, 0, missile.method_36454(), missile.method_36455(),
            0.0F, 0.0F, 1.0F, link.ordinal(), 0, true, boosting));
    }

    @Test
    void acquiringThenTelemetryHintsSignalLossAndImpactFlash() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        // Straight after launch, before any tick, the overlay is in its acquiring phase. It draws
        // a full-screen dark fill first, nine one-pixel stripes and no text.
        class_332 acquiring = render();
        assertEquals(new class_332.Fill(0, 0, WIDTH, HEIGHT, 0xEE020403), acquiring.fills.get(0));
        assertEquals(9, acquiring.fills.stream().filter(fill -> fill.color() == 0x283F4641 && fill.y2() == fill.y1() + 1).count(), "stripes");
        assertTrue(acquiring.texts.isEmpty());

        // Six ticks bring up the seeker view. The position line comes first, and the course and
        // range lines each appear five times.
        test.tick(6);
        List<String> seeker = texts(render());
        assertTrue(seeker.get(0).startsWith("X "), seeker.toString());
        assertEquals(5, seeker.stream().filter(line -> line.startsWith("CRS ")).count(), "a halo of four and the line");
        assertEquals(5, seeker.stream().filter(line -> line.startsWith("RNG [")).count());
        assertTrue(seeker.containsAll(List.of("Mouse: steer", "Mouse 1: boost")), seeker.toString());
        assertFalse(seeker.contains("SIGNAL LOST"));

        snapshot(missile, GuidanceLinkState.LOST, false);
        class_332.Text lost = render().texts.stream().filter(text -> text.text().equals("SIGNAL LOST")).findFirst().orElseThrow();
        // The banner is centred by subtracting half its width at six pixels a character. Its 11
        // characters give 320 - 33 = 287, and its y of 5 is 12 less 7.
        assertEquals(new class_332.Text("SIGNAL LOST", WIDTH / 2 - "SIGNAL LOST".length() * 3, 12 - 7, HINT, true), lost);

        GuidanceClientController.detonate(missile.method_5628(), 0, 0, 0);
        class_332 flash = render();
        // Detonation replaces the whole frame with a single light fill and no text.
        assertEquals(List.of(new class_332.Fill(0, 0, WIDTH, HEIGHT, 0xEBE8EEE9)), flash.fills);
        assertTrue(flash.texts.isEmpty());
    }

    @Test
    void telemetryFloorsThePositionWrapsTheCourseAndRangesFromTheLaunchPoint() {
        TestClient test = new TestClient();
        // Starts guidance for an entity id no missile has, with negative fractional coordinates
        // and a yaw of -90. This lets flooring and course wrapping be checked without a missile.
        // The last three numbers are the launch point the range is measured from.
        GuidanceClientController.start(new StartGuidanceS2CPayload(999_999, UUID.randomUUID(), -90.0F, 60.0F,
            -20.3, 180.6, -40.7, 1.5F, 0, 5.0, 64.0, 5.0));
        // Six ticks, as after a real launch, pass the acquiring phase so telemetry is drawn.
        for (int tick = 0; tick < 6; ++tick) GuidanceClientController.tick(test.client);
        class_243 at = GuidanceClientController.getGuidanceCameraPosition(1.0F);
        assertTrue(at.field_1352 < 0 && at.field_1350 < 0 && at.field_1352 % 1 != 0, "negative, fractional coordinates: " + at);
        List<String> lines = texts(render(WIDTH, HEIGHT, 1.0F));
        // Each telemetry line is drawn five times with the halo copies first, so indexes 4, 9 and
        // 14 are the main position, course and range lines. Flooring matters for negative values:
        // -20.3 floors to -21, where an int cast would give -20.
        assertEquals(String.format(Locale.ROOT, "X %d  Y %d  Z %d", (int) Math.floor(at.field_1352), (int) Math.floor(at.field_1351),
            (int) Math.floor(at.field_1350)), lines.get(4));
        // A yaw of -90 is shown as course 270.
        assertEquals("CRS 270", lines.get(9));
        // Range is the rounded distance from the launch point, padded to four digits, so 123.6
        // would print as RNG [0124].
        assertEquals(String.format(Locale.ROOT, "RNG [%04d]", Math.round(at.method_1022(new class_243(5.0, 64.0, 5.0)))), lines.get(14));
    }

    @Test
    void hintsWrapInsideTheMarginsOfANarrowScreenAndShowTheBoost() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        test.tick(6);
        snapshot(missile, GuidanceLinkState.CONNECTED, true);
        // A width of 90 pixels forces each hint onto two rows. The boost flag in the snapshot
        // changes the second hint to read boosting.
        int width = 90;
        int height = 120;
        List<class_332.Text> hints = render(width, height, 0.0F).texts.stream().filter(text -> text.color() == HINT).toList();
        assertEquals(List.of("Mouse:", "steer", "Mouse 1:", "boosting"), hints.stream().map(class_332.Text::text).toList());
        int margin = HudHintLayout.margin(width);
        // Every row sits 15 pixels below the one before it and shares the first row's left edge.
        // At six pixels a character, each row must also stay inside the margins HudHintLayout
        // gives for this width.
        for (int row = 0; row < hints.size(); ++row) {
            class_332.Text hint = hints.get(row);
            assertEquals(hints.get(0).y() + row * 15, hint.y(), "rows 15 apart");
            assertEquals(hints.get(0).x(), hint.x(), "one left edge");
            assertTrue(hint.x() >= margin && hint.x() + hint.text().length() * 6 <= width - margin, "inside the margins: " + hint);
        }
        // The last row plus 9 pixels of text height must end above the bottom margin computed from
        // the height.
        assertTrue(hints.get(hints.size() - 1).y() + 9 <= height - HudHintLayout.margin(height), "the block ends above the bottom margin");
    }

    @Test
    void signalLossShowsOnlyWhenTheLinkIsLostOrFailsafe() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        test.tick(6);
        // Each link state is tried in turn on the same missile, and the banner may appear only for
        // LOST and FAILSAFE.
        for (GuidanceLinkState link : GuidanceLinkState.values()) {
            snapshot(missile, link, false);
            boolean shown = texts(render()).contains("SIGNAL LOST");
            assertEquals(link == GuidanceLinkState.LOST || link == GuidanceLinkState.FAILSAFE, shown, link.name());
        }
    }

    @Test
    void theImpactFlashIsLightAboveThreeQuartersThenFadesDarkAndEnds() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = launched(test);
        GuidanceClientController.detonate(missile.method_5628(), 0, 0, 0);
        // An open screen suppresses the overlay entirely, even during a flash.
        test.client.field_1755 = new class_437();
        assertTrue(render().fills.isEmpty(), "nothing under an open screen");
        test.client.field_1755 = null;
        // The fill keeps its light colour while the fraction of flash left is above three
        // quarters, that is at 8/8 and then 7/8.
        assertEquals(0xEBE8EEE9, render().fills.get(0).color());
        GuidanceClientController.tick(test.client);
        assertEquals(0xEBE8EEE9, render().fills.get(0).color(), "7/8");
        GuidanceClientController.tick(test.client);
        // At 6/8, exactly 0.75, the fill turns dark. Its alpha is the fraction times 245 cut to an
        // int, so 183.75 gives 183.
        assertEquals((int) (0.75F * 245) << 24 | 0x030706, render().fills.get(0).color(), "6/8 is not above 0.75");
        for (int tick = 0; tick < 5; ++tick) GuidanceClientController.tick(test.client);
        // Five more ticks reach 1/8, and 0.125 * 245 = 30.625 gives an alpha of 30.
        assertEquals((int) (0.125F * 245) << 24 | 0x030706, render().fills.get(0).color());
        GuidanceClientController.tick(test.client);
        // The eighth tick ends the flash, and no fill is drawn at all.
        assertTrue(render().fills.isEmpty(), "over after 8 ticks");
    }

    @Test
    void markersFollowTheTypeVisibilityTeamAndSightRulesUpToSixteen() {
        TestClient test = new TestClient();
        launched(test);
        test.tick(6);
        class_4184 camera = test.client.field_1773.method_19418();
        // The camera looks straight down from 100 above x 200, with the creatures placed around it
        // at height 64.
        camera.pos = new class_243(200.0, 100.0, 0.0);
        camera.pitch = 90.0F;
        class_1937 world = test.game.world;
        // Only this monster and the stranger should be marked. Each other spawn is ruled out by
        // one rule: not hostile, invisible, at y 60 below the rest, given 0.0F through
        // method_6033, or on the operator's team.
        spawn(new Monster(world), 200.0, 64.0, 0.0);
        spawn(new Animal(world), 205.0, 64.0, 0.0);
        spawn(new Monster(world), 195.0, 64.0, 0.0).invisible = true;
        spawn(new Monster(world), 200.0, 60.0, 5.0);
        spawn(new Monster(world), 195.0, 64.0, 5.0).method_6033(0.0F);
        class_3222 stranger = test.game.join(205.0, 0.0F);
        class_3222 teammate = test.game.join(190.0, 0.0F);
        teammate.team = "blue";
        test.player.team = "blue";
        // Each marker is four fills of the marker colour, so two targets give 8.
        assertEquals(2 * 4, markerFills(), "the visible monster and the stranger");
        // The camera is put 181 blocks straight above a point 0.65 of the way up the monster's
        // 1.95 height. This places the target just past the 180-block range.
        camera.pos = new class_243(200.0, 64.0 + 1.95 * 0.65 + 181.0, 0.0);
        assertEquals(0, markerFills(), "beyond 180 blocks");
        camera.pos = new class_243(200.0, 100.0, 0.0);

        stranger.method_5650(net.minecraft.class_1297.class_5529.field_26999);
        // With the stranger removed, twenty monsters in a grid of 5 by 4, 5 blocks apart in x and
        // 3 in z, join the visible one. That makes 21 candidates, of which only sixteen are
        // marked.
        for (int i = 0; i < 20; ++i) spawn(new Monster(world), 190.0 + (i % 5) * 5, 64.0, (i / 5) * 3.0 - 6.0);
        assertEquals(16 * 4, markerFills(), "at most sixteen");
    }

    private static <T extends class_1309> T spawn(T entity, double x, double y, double z) {
        // Positions the entity and adds it to its own world, returning it so a caller can change
        // it in the same expression.
        entity.method_5814(x, y, z);
        entity.method_73183().method_8649(entity);
        return entity;
    }

    private static long markerFills() {
        return render().fills.stream().filter(fill -> fill.color() == MARKER).count();
    }
}
