/*
 * Checks the missile renderer that the client registers. Each check builds the renderer through
 * the entity renderer registry, fills a visual state from a missile, submits it into an empty
 * queue and reads back the layers, vertex counts, colours and light values. The first test
 * compares the body and chamber geometry with MissileVisualMesh, and the plume is expected only
 * after a steer command has turned boost on. The second test ties band colours to warhead
 * ordinals, and the third checks that only the missile under client guidance is culled.
 * GuidanceClientController keeps its guidance in static state, so every test ends by stopping
 * whatever guidance is active.
 */
package net.obnevio.guidedairstrike.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuidedMissileEntityRendererTest {
    /**
     * Light value expected on every glow vertex. The body vertices are instead checked against the
     * world-lit 15 << 20.
     */
    private static final int FULL_BRIGHT = 15728880;

    /**
     * Stops the current guidance after each test, so a missile guided in one test is not still
     * hidden by the renderer in the next.
     */
    @AfterEach
    void endGuidance() {
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
    }

    /** The renderer the client entry point registered, as the game builds it. */
    private static GuidedMissileEntityRenderer renderer() {
        // Starts the test client first, so the renderer comes from the registration its entry
        // point made. assertInstanceOf fails the test if the registered factory yields any other
        // renderer class.
        TestClient.startClient();
        return assertInstanceOf(GuidedMissileEntityRenderer.class,
            EntityRendererRegistry.create(ModEntities.GUIDED_MISSILE.get(), new class_5617.class_5618()));
    }

    /** A missile in the world with no controller. */
    private static GuidedMissileEntity missile(TestClient test, MissileWarhead warhead, double x) {
        // Builds a missile directly, without the launch path, so no controller is attached.
        // Callers choose x so that a second missile can stand apart from the first, as the culling
        // test needs.
        GuidedMissileEntity missile = new GuidedMissileEntity(ModEntities.GUIDED_MISSILE.get(), test.game.world);
        missile.method_5808(x, 200.0, 0.0, 0.0F, 40.0F);
        missile.setWarhead(warhead);
        test.game.world.method_8649(missile);
        return missile;
    }

    private static class_11659 render(GuidedMissileEntityRenderer renderer, GuidedMissileEntity missile) {
        // Runs the renderer's two phases in order. The state is filled from the missile at partial
        // tick 1.0, then submitted into an empty queue, so the returned submissions hold only this
        // one draw.
        GuidedMissileEntityRenderer.VisualState state = renderer.method_55269();
        renderer.method_62354(missile, state, 1.0F);
        class_4587 matrices = new class_4587();
        class_11659 queue = new class_11659();
        renderer.method_3936(state, matrices, queue, new class_12075());
        // A stack left one level deeper than it started means a push without a pop, which would
        // offset everything drawn afterwards.
        assertEquals(1, matrices.depth(), "the renderer pops what it pushed");
        return queue;
    }

    private static Set<Integer> colors(class_4588 vertices) {
        // Gathers the distinct colours into a set, so a test can ask whether a colour appears
        // without caring how many quads carry it.
        return vertices.vertices.stream().map(vertex -> vertex.color).collect(Collectors.toSet());
    }

    @Test
    void theRegisteredRendererDrawsBodyAndChamberAndThePlumeOnlyWhileBoosting() {
        TestClient test = new TestClient();
        GuidedMissileEntity missile = test.game.missile(test.game.player, MissileWarhead.HIGH_YIELD, 0.0, 200.0, 0.0, 30.0F, 40.0F);
        GuidedMissileEntityRenderer renderer = renderer();
        var white = GuidedAirstrikeMod.id("textures/misc/geometry_albedo.png");

        List<class_11659.Submission> drawn = render(renderer, missile).submissions;
        // Exactly two submissions are expected, in this order: the solid layer first, then the
        // glow layer, both on the same texture. This is why index 0 is read as the body and index
        // 1 as the glow below.
        assertEquals(List.of(class_12249.method_75994(white), class_12249.method_76002(white)),
            drawn.stream().map(class_11659.Submission::layer).toList());
        class_4588 solid = drawn.get(0).vertices();
        class_4588 glow = drawn.get(1).vertices();
        // Each mesh quad gives four vertices, so these counts tie the submissions to the mesh
        // lists; a SOLID list of 10 quads would give 40 vertices.
        assertEquals(MissileVisualMesh.SOLID.size() * 4, solid.vertices.size());
        assertEquals(MissileVisualMesh.CHAMBER.size() * 4, glow.vertices.size(), "no plume before boosting");
        assertTrue(colors(solid).contains(0xff87654d), "high-yield bands");
        assertTrue(solid.vertices.stream().allMatch(vertex -> vertex.light == 15 << 20), "the body takes the world's light");
        assertEquals(Set.of(0xFF805130), colors(glow), "a dim chamber");
        assertTrue(glow.vertices.stream().allMatch(vertex -> vertex.light == FULL_BRIGHT));

        // The nose tip (the farthest point from the pivot 0.15 above the feet, within its 0.004 radius) lies along the heading.
        class_243 pivot = new class_243(0.0, 0.15, 0.0);
        // The vertex farthest from the pivot is taken as the nose. It must lie 1.205 along the
        // heading derived from the missile's rotation, within 0.005, so an unrotated mesh would
        // fail.
        class_243 tip = solid.vertices.stream().map(vertex -> new class_243(vertex.x, vertex.y, vertex.z))
            .max(Comparator.comparingDouble(point -> point.method_1025(pivot))).orElseThrow();
        class_243 heading = class_243.method_1030(missile.method_36455(), missile.method_36454());
        assertEquals(0.0, tip.method_1022(pivot.method_1019(heading.method_1021(1.205))), 0.005, "tip " + tip);

        // The arguments are sequence 1 and tick 1, the first command a fresh missile accepts, and
        // action 4, which turns boost on.
        test.game.steer(test.game.player, missile, 1, 1, missile.method_36454(), missile.method_36455(), 4);
        assertTrue(missile.isBoosting());
        // After boost, the glow submission also carries the plume quads, and the chamber changes
        // colour, so exactly two colours are expected.
        glow = render(renderer, missile).submissions.get(1).vertices();
        assertEquals((MissileVisualMesh.CHAMBER.size() + MissileVisualMesh.PLUME.size()) * 4, glow.vertices.size());
        assertEquals(Set.of(0xFFD9A368, 0x68D8B184), colors(glow), "a lit chamber and the plume");
    }

    @Test
    void theBandColourFollowsTheWarhead() {
        TestClient test = new TestClient();
        GuidedMissileEntityRenderer renderer = renderer();
        // Each warhead gets its own fresh missile, and the band colour looked up by its ordinal
        // must appear among the solid vertices.
        for (MissileWarhead warhead : MissileWarhead.values()) {
            GuidedMissileEntity missile = missile(test, warhead, 0.0);
            int band = MissileVisualMesh.color(MissileVisualMesh.BAND, warhead.ordinal());
            assertTrue(colors(render(renderer, missile).submissions.get(0).vertices()).contains(band), warhead.name());
        }
        // Pins the three band colours themselves. The loop above reads its expected colours from
        // the same table, so it alone would not catch a palette change.
        assertEquals(Set.of(0xff9a9270, 0xff87654d, 0xffa2a79a), Set.of(MissileVisualMesh.color(MissileVisualMesh.BAND, 0),
            MissileVisualMesh.color(MissileVisualMesh.BAND, 1), MissileVisualMesh.color(MissileVisualMesh.BAND, 2)));
        // An ordinal past the known warheads yields the same colour as ordinal 0 instead of
        // failing.
        assertEquals(MissileVisualMesh.color(MissileVisualMesh.BAND, 0), MissileVisualMesh.color(MissileVisualMesh.BAND, 7));
        // A material id with no palette entry, here 42, yields the BODY colour whatever the
        // ordinal.
        assertEquals(MissileVisualMesh.color(MissileVisualMesh.BODY, 0), MissileVisualMesh.color(42, 1), "unknown materials take the body colour");
    }

    @Test
    void onlyTheGuidedMissileIsHiddenAndOnlyWhileItIsGuided() {
        TestClient test = new TestClient();
        GuidedMissileEntityRenderer renderer = renderer();
        GuidedMissileEntity guided = test.game.missile(test.game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 40.0F);
        // One client tick hands the launched missile to client guidance, which makes its id the
        // active one.
        test.tick();
        assertEquals(guided.method_5628(), GuidanceClientController.getActiveEntityId());
        GuidedMissileEntity other = missile(test, MissileWarhead.STANDARD, 10.0);
        // One box holds both missiles and the other holds neither, so a hidden guided missile can
        // be told apart from ordinary frustum culling.
        class_4604 everything = new class_4604(new class_238(-1000, -100, -1000, 1000, 1000, 1000));
        class_4604 elsewhere = new class_4604(new class_238(500, 0, 500, 600, 100, 600));

        // With the same frustum, the guided missile is rejected while the other missile passes, so
        // the hiding depends on the active id and not on position.
        assertFalse(renderer.method_3933(guided, everything, 0, 0, 0), "the guided missile would fill the camera");
        assertTrue(renderer.method_3933(other, everything, 0, 0, 0));
        assertFalse(renderer.method_3933(other, elsewhere, 0, 0, 0), "outside the frustum");

        GuidanceClientController.stop(guided.method_5628());
        // Once guidance stops, the same missile passes again, so it is hidden only while its id is
        // the active one.
        assertTrue(renderer.method_3933(guided, everything, 0, 0, 0));
    }
}
