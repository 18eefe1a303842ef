/*
 * Checks the client render handlers that change what is drawn while a missile is guided: the
 * operator's body entering the frame, heat highlighting of bodies, terrain span and clouds, the
 * grayscale feed reload, and the held tablet hand. Each test first calls handlers with no session
 * to show they leave the game alone, then starts one with guide, which spawns a missile and ticks
 * until GuidanceClientController has a guidance view. Handlers are reached reflectively through
 * call and forced. reset clears the session, the camera position and the client's player and
 * world, which otherwise persist between tests.
 */
package net.obnevio.guidedairstrike.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1569;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5321;
import net.minecraft.class_769;
import net.minecraft.class_7924;
import net.minecraft.class_811;
import net.minecraft.class_897;
import net.minecraft.class_9779;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.client.GrayscaleFeed;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.client.SensorBodyRenderState;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Nothing weaves the mixins here, so their handlers are called as the woven targets would call them. */
class RenderMixinsTest {
    /**
     * Two test entity types. Mob measures 0.6 by 1.95 and implements class_1569; Animal measures
     * 0.9 by 1.4 without it. The sensor tests expect the first kind to glow and the second not to.
     */
    private static final class_1299<Mob> MOB = class_1299.class_1300.<Mob>method_5903(Mob::new, class_1311.field_17715)
        .method_17687(0.6F, 1.95F).method_5905(class_5321.method_29179(class_7924.field_41266, GuidedAirstrikeMod.id("test_mob")));
    private static final class_1299<Animal> ANIMAL = class_1299.class_1300.<Animal>method_5903(Animal::new, class_1311.field_17715)
        .method_17687(0.9F, 1.4F).method_5905(class_5321.method_29179(class_7924.field_41266, GuidedAirstrikeMod.id("test_animal")));
    /**
     * This frustum spans 1000 each way horizontally and -100 to 1000 vertically, so every body
     * placed in these tests is inside it.
     */
    private static final class_4604 EVERYTHING = new class_4604(new class_238(-1000, -100, -1000, 1000, 1000, 1000));

    static final class Mob extends class_1309 implements class_1569 {
        Mob(class_1299<Mob> type, class_1937 world) { super(type, world); }
    }

    static final class Animal extends class_1309 {
        Animal(class_1299<Animal> type, class_1937 world) { super(type, world); }
    }

    /** A living render state as SensorRenderStateMixin makes it. */
    static final class HeatState extends class_10042 implements SensorBodyRenderState {
        /**
         * The highlight flag is delegated to an anonymous SensorRenderStateMixin, so handlers set
         * and read it through the same code the woven state would use.
         */
        private final SensorRenderStateMixin flag = new SensorRenderStateMixin() { };
        @Override public boolean predator$isSensorHighlighted() { return flag.predator$isSensorHighlighted(); }
        @Override public void predator$setSensorHighlighted(boolean highlighted) { flag.predator$setSensorHighlighted(highlighted); }
    }

    /**
     * Fields changed on this client and its camera persist between tests unless reset clears them.
     */
    private final class_310 client = class_310.method_1551();
    private final class_4184 camera = client.field_1773.method_19418();

    @AfterEach
    void reset() {
        // Stops whatever session is active and then ticks eight times, so an impact flash started
        // by a detonation does not carry into the next test.
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        for (int flash = 0; flash < 8; ++flash) GuidanceClientController.tick(client);
        camera.pos = class_243.field_1353;
        client.field_1724 = null;
        client.field_1687 = null;
    }

    /** Calls the mixin's handler by name, as the woven method would. */
    private static Object call(Object mixin, String handler, Object... args) {
        // Walks up from the anonymous subclass through every superclass, so handlers on the mixin
        // and overrides in the test are both found, and the first match by name is invoked. A
        // failure inside the handler is rethrown around its own cause rather than the reflection
        // wrapper.
        for (Class<?> type = mixin.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(handler)) continue;
                try {
                    method.setAccessible(true);
                    return method.invoke(mixin, args);
                } catch (InvocationTargetException failure) {
                    throw new RuntimeException(failure.getCause());
                } catch (IllegalAccessException failure) {
                    throw new RuntimeException(failure);
                }
            }
        }
        throw new IllegalArgumentException(handler);
    }

    /** Starts a guidance session for a missile high above, through the client's receiver; returns the missile. */
    private static GuidedMissileEntity guide(TestClient test) {
        // The missile starts 200 above the origin with the STANDARD warhead. One tick lets the
        // client receive the start, and the assertion stops the test early if no guidance view
        // followed.
        GuidedMissileEntity missile = test.game.missile(test.game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 40.0F);
        test.tick();
        assertTrue(GuidanceClientController.hasGuidanceView());
        return missile;
    }

    /**
     * Creates the entity in the test world, moves it to the given point and then adds it, so
     * handlers find it where it was placed.
     */
    private static <E extends class_1309> E spawn(TestClient test, class_1299<E> type, double x, double y, double z) {
        E entity = type.method_5883(test.game.world);
        entity.method_5814(x, y, z);
        test.game.world.method_8649(entity);
        return entity;
    }

    /**
     * Runs a handler that takes an entity, a frustum and three coordinates, all passed as zero. It
     * returns null when the handler left the decision to the game, or the value it set when it
     * cancelled.
     */
    private static Boolean forced(Object mixin, String handler, net.minecraft.class_1297 entity, class_4604 frustum) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>(handler, true);
        call(mixin, handler, entity, frustum, 0.0, 0.0, 0.0, cir);
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    @Test
    void theOperatorIsRenderedOnceWhileGuidingAMissile() {
        TestClient test = new TestClient();
        LocalOperatorRenderMixin mixin = new LocalOperatorRenderMixin() { };
        EntityRendererMixin visibility = new EntityRendererMixin() { };
        class_11658 frame = new class_11658();
        // A tick counter that gives 0.5 whatever its argument.
        class_9779 ticks = ignoreFreeze -> 0.5F;
        // This CallbackInfo is not cancellable, because this handler only adds to the frame.
        call(mixin, "predator$includeOperator", camera, EVERYTHING, ticks, frame, new CallbackInfo("t", false));
        assertTrue(frame.field_61735.isEmpty(), "not guiding");
        assertNull(forced(visibility, "guidedAirstrike$renderLocalPlayerDuringGuidance", test.player, EVERYTHING));

        GuidedMissileEntity missile = guide(test);
        // During guidance the local player is forced visible, while any other entity, even the
        // missile, is left to the game.
        assertEquals(Boolean.TRUE, forced(visibility, "guidedAirstrike$renderLocalPlayerDuringGuidance", test.player, EVERYTHING));
        assertNull(forced(visibility, "guidedAirstrike$renderLocalPlayerDuringGuidance", missile, EVERYTHING), "only the local player");
        // Reads the method named by the first @Inject on EntityRendererMixin and checks that
        // class_897 declares it, so the handler's target exists on the class it hooks.
        String target = java.util.Arrays.stream(EntityRendererMixin.class.getDeclaredMethods())
            .map(handler -> handler.getAnnotation(Inject.class)).filter(java.util.Objects::nonNull).findFirst().orElseThrow().method()[0];
        assertTrue(java.util.Arrays.stream(class_897.class.getDeclaredMethods()).anyMatch(method -> method.getName().equals(target)), target);

        // A frustum far from the origin excludes the operator, so nothing is added.
        call(mixin, "predator$includeOperator", camera, new class_4604(new class_238(500, 0, 500, 600, 100, 600)), ticks, frame, new CallbackInfo("t", false));
        assertTrue(frame.field_61735.isEmpty(), "the operator is out of view");
        call(mixin, "predator$includeOperator", camera, EVERYTHING, ticks, frame, new CallbackInfo("t", false));
        // In view, the operator is added as a class_10055 whose field_53528 is the player's entity
        // id.
        assertEquals(test.player.method_5628(), assertInstanceOf(class_10055.class, frame.field_61735.get(0)).field_53528);
        call(mixin, "predator$includeOperator", camera, EVERYTHING, ticks, frame, new CallbackInfo("t", false));
        // A second call in the same frame finds the operator already present and adds nothing.
        assertEquals(1, frame.field_61735.size(), "never extracted twice");

        // Once the missile is removed, a fresh frame gets no operator.
        missile.method_31472();
        class_11658 next = new class_11658();
        call(mixin, "predator$includeOperator", camera, EVERYTHING, ticks, next, new CallbackInfo("t", false));
        assertTrue(next.field_61735.isEmpty(), "the guided entity is no missile any more");
    }

    @Test
    void hostileAndPlayerBodiesInSightGlowWhite() {
        TestClient test = new TestClient();
        SensorBodyMixin body = new SensorBodyMixin() { };
        SensorEntityDistanceMixin distance = new SensorEntityDistanceMixin() { };
        // The camera sits 120 above the origin, and the mob stands 20 away on x at ground level.
        camera.pos = new class_243(0.0, 120.0, 0.0);
        Mob mob = spawn(test, MOB, 20.0, TestGame.GROUND, 0.0);
        HeatState state = new HeatState();
        // The flag is preset to true, so the test proves the handler clears a stale flag when not
        // guiding.
        state.predator$setSensorHighlighted(true);
        call(body, "predator$extractHeat", mob, state, 1.0F, new CallbackInfo("t", false));
        assertFalse(state.predator$isSensorHighlighted(), "not guiding: the flag is cleared");
        assertNull(forced(distance, "predator$sensorDistance", mob, EVERYTHING));

        guide(test);
        call(body, "predator$extractHeat", mob, state, 1.0F, new CallbackInfo("t", false));
        assertTrue(state.predator$isSensorHighlighted());
        CallbackInfoReturnable<class_1921> layer = new CallbackInfoReturnable<>("t", true);
        // A marked body's layer is replaced with the layer class_12249.method_76002 builds from
        // the geometry_albedo texture.
        call(body, "predator$visibleHeat", state, true, false, false, layer);
        assertEquals(class_12249.method_76002(GuidedAirstrikeMod.id("textures/misc/geometry_albedo.png")), layer.getReturnValue());
        // During guidance the sensor distance handler forces the mob to render.
        assertEquals(Boolean.TRUE, forced(distance, "predator$sensorDistance", mob, EVERYTHING));
        // The box is grown by 0.1: a frustum reaching 0.05 past the mob's side still forces it.
        class_238 box = mob.method_5829();
        assertEquals(Boolean.TRUE, forced(distance, "predator$sensorDistance", mob,
            new class_4604(new class_238(box.field_1320 + 0.05, box.field_1322, box.field_1321, box.field_1320 + 5.0, box.field_1325, box.field_1324))));
        // A frustum far from the mob leaves the decision to the game.
        assertNull(forced(distance, "predator$sensorDistance", mob, new class_4604(new class_238(500, 0, 500, 600, 100, 600))));

        HeatState other = new HeatState();
        // A second player joined 30 away is highlighted too, so players count alongside hostile
        // mobs.
        call(body, "predator$extractHeat", test.game.join(30.0, 0.0F), other, 1.0F, new CallbackInfo("t", false));
        assertTrue(other.predator$isSensorHighlighted(), "another player");

        HeatState plain = new HeatState();
        // An unmarked state leaves the callback uncancelled, so the game keeps its own layer.
        CallbackInfoReturnable<class_1921> unchanged = new CallbackInfoReturnable<>("t", true);
        call(body, "predator$visibleHeat", plain, true, false, false, unchanged);
        assertFalse(unchanged.isCancelled(), "unmarked bodies keep their own layer");
    }

    @Test
    void hiddenFriendlyPassiveFarOrCoveredBodiesDoNotGlow() {
        TestClient test = new TestClient();
        SensorBodyMixin body = new SensorBodyMixin() { };
        guide(test);
        // With the camera 100 above the origin, the list covers the local player and invisible,
        // same-team, zero-health, distant, underground and passive bodies, and none of them may
        // light.
        camera.pos = new class_243(0.0, 100.0, 0.0);
        Mob invisible = spawn(test, MOB, 5.0, TestGame.GROUND, 0.0);
        invisible.invisible = true;
        Mob teammate = spawn(test, MOB, 5.0, TestGame.GROUND, 5.0);
        teammate.team = "red";
        test.player.team = "red";
        Mob dead = spawn(test, MOB, 5.0, TestGame.GROUND, -5.0);
        dead.method_6033(0.0F);
        // At 179 on x this mob counts as far, while the one placed at 60 further down is in range.
        Mob far = spawn(test, MOB, 179.0, TestGame.GROUND, 0.0);
        // Ten below ground under the camera, this body is covered by terrain.
        Mob covered = spawn(test, MOB, 0.0, TestGame.GROUND - 10.0, 0.0);
        List<class_1309> dark = List.of(test.player, invisible, teammate, dead, far, covered, spawn(test, ANIMAL, -5.0, TestGame.GROUND, 0.0));
        List<class_1309> lit = new ArrayList<>();
        for (class_1309 entity : dark) {
            HeatState state = new HeatState();
            call(body, "predator$extractHeat", entity, state, 1.0F, new CallbackInfo("t", false));
            if (state.predator$isSensorHighlighted()) lit.add(entity);
        }
        assertEquals(List.of(), lit);

        // A body whose aim point (65% of its height) is just under the ground is not hidden by the ground right at it.
        Mob buried = spawn(test, MOB, 0.0, TestGame.GROUND - 0.001 - 1.95 * 0.65, 0.0);
        HeatState state = new HeatState();
        call(body, "predator$extractHeat", buried, state, 1.0F, new CallbackInfo("t", false));
        assertTrue(state.predator$isSensorHighlighted());
        Mob near = spawn(test, MOB, 60.0, TestGame.GROUND, 0.0);
        call(body, "predator$extractHeat", near, state, 1.0F, new CallbackInfo("t", false));
        assertTrue(state.predator$isSensorHighlighted(), "in range");
    }

    @Test
    void theViewWidensTerrainDropsCloudsAndReloadsTheFeedOnlyWhileGuiding() {
        TestClient test = new TestClient();
        SensorTerrainDistanceMixin terrain = new SensorTerrainDistanceMixin() { };
        SensorCloudMixin clouds = new SensorCloudMixin() { };
        // One cancellable CallbackInfo is reused: it must stay uncancelled before guidance and
        // become cancelled after.
        CallbackInfo cloudCall = new CallbackInfo("t", true);
        call(clouds, "predator$clearOpticalFeed", cloudCall);
        assertFalse(cloudCall.isCancelled());
        // Without guidance the span from class_769 passes through unchanged. During guidance 12
        // becomes 32, while 48 stays 48.
        assertEquals(12, call(terrain, "predator$verticalSensorSpan", new class_769(12)));

        guide(test);
        assertEquals(32, call(terrain, "predator$verticalSensorSpan", new class_769(12)));
        assertEquals(48, call(terrain, "predator$verticalSensorSpan", new class_769(48)));
        call(clouds, "predator$clearOpticalFeed", cloudCall);
        assertTrue(cloudCall.isCancelled(), "no clouds in the missile's view");

        // The client's method_62887 object is reloaded with a parentless class loader so no post
        // effect can load, and the finally block restores the test's class loader whatever the
        // assertions do.
        try {
            client.method_62887().reload(new ClassLoader(null) { });
            GrayscaleFeed.render();
            assertTrue(GrayscaleFeed.hasFailed(), "no post effect to load");
            // The reload hook clears the failure flag, so the feed may try loading again.
            call(clouds, "predator$reloadSensorResources", new CallbackInfo("t", false));
            assertFalse(GrayscaleFeed.hasFailed(), "a resource reload lets the feed try again");
        } finally {
            client.method_62887().reload(RenderMixinsTest.class.getClassLoader());
        }
    }

    @Test
    void theTabletInUseIsHeldUpAndNoHandIsDrawnWhileGuidingOrFlashing() {
        TestClient test = new TestClient();
        List<Vector3f> drawnAt = new ArrayList<>();
        List<class_811> contexts = new ArrayList<>();
        // Overrides method_3233 to record the translation and context of each draw instead of
        // rendering, so the test can see where and how the hook draws the tablet.
        LaptopHandMixin hand = new LaptopHandMixin() {
            @Override
            public void method_3233(class_1309 holder, class_1799 stack, class_811 context, class_4587 pose, class_11659 collector, int seed) {
                drawnAt.add(pose.method_23760().method_23761().getTranslation(new Vector3f()));
                contexts.add(context);
            }
        };
        class_1799 tablet = new class_1799(TestGame.item("predator_tablet"));
        test.player.method_6122(class_1268.field_5808, tablet);
        class_4587 pose = new class_4587();

        // Not in use, or the other hand's tablet in use: the game draws the hand as usual.
        assertFalse(drawHand(hand, test, class_1268.field_5808, tablet, pose));
        // A tablet in use in the other hand must not take over this hand's drawing.
        test.player.method_6122(class_1268.field_5810, new class_1799(TestGame.item("clean_predator_tablet")));
        test.player.method_6019(class_1268.field_5810);
        assertFalse(drawHand(hand, test, class_1268.field_5808, tablet, pose));
        // method_6021 ends that use before the main hand starts using its own tablet.
        test.player.method_6021();
        test.player.method_6019(class_1268.field_5808);
        // A stack that is not a tablet is not taken over, even while the main hand is in use.
        assertFalse(drawHand(hand, test, class_1268.field_5808, new class_1799(net.minecraft.class_1802.field_8639), pose), "not a tablet");
        assertTrue(drawHand(hand, test, class_1268.field_5808, tablet, pose));
        // When it takes over, the hook draws once at offset 0, -0.43, -0.85 with
        // class_811.field_4319.
        assertEquals(List.of(new Vector3f(0.0F, -0.43F, -0.85F)), drawnAt);
        assertEquals(List.of(class_811.field_4319), contexts);
        // The pose stack is back at depth 1 with no translation, so the hook pops what it pushed.
        assertEquals(1, pose.depth(), "the offset does not leak");
        assertEquals(new Vector3f(), pose.method_23760().method_23761().getTranslation(new Vector3f()));

        drawnAt.clear();
        GuidedMissileEntity missile = guide(test);
        // During guidance the hook still cancels, but draws nothing.
        assertTrue(drawHand(hand, test, class_1268.field_5808, tablet, pose), "no hands in the missile's view");
        // Detonating starts the impact feedback, during which the hand stays hidden as well.
        GuidanceClientController.detonate(missile.method_5628(), 0.0, 0.0, 0.0);
        assertTrue(GuidanceClientController.hasImpactFeedback());
        assertTrue(drawHand(hand, test, class_1268.field_5808, tablet, pose), "nor during the impact flash");
        assertEquals(List.of(), drawnAt);
        // Ends the use so the held state does not outlast the test.
        test.player.method_6021();
    }

    /** Runs the hand hook; true when it took over (cancelled) the game's drawing. */
    private static boolean drawHand(LaptopHandMixin hand, TestClient test, class_1268 which, class_1799 stack, class_4587 pose) {
        CallbackInfo ci = new CallbackInfo("t", true);
        // A fresh class_11659 is passed each time, since the overridden method_3233 never draws
        // into it.
        call(hand, "predator$laptopUse", test.player, 1.0F, 0.0F, which, 0.0F, stack, 0.0F, pose, new class_11659(), 15728880, ci);
        return ci.isCancelled();
    }
}
