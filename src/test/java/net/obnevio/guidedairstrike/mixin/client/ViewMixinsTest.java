/*
 * Exercises the client view mixin handlers of the guided missile mod, checking each one once
 * without guidance and once after guiding() has launched from the tablet and the controller
 * reports control ready. Handlers are reached reflectively through call(), which is given
 * CallbackInfo, CallbackInfoReturnable and Args objects in place of what woven code would pass.
 * Results are read off those objects or off fakes that record what a handler hands on. The
 * guidance controller is reached only through static calls, so reset() puts guidance, camera and
 * feed back after every test.
 */
package net.obnevio.guidedairstrike.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_9779;
import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.client.GrayscaleFeed;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/** Nothing weaves the mixins here, so each handler is called as the woven target method would call it. */
class ViewMixinsTest {
    /**
     * A class_9779 whose one method returns 0.25 whatever its argument; the HUD handlers get it as
     * their frame argument.
     */
    private static final class_9779 FRAME = ignoreFreeze -> 0.25F;

    @AfterEach
    void reset() {
        // Stops guidance and runs eight controller ticks, then undoes the camera and feed changes
        // the tests make, so nothing carries into the next test.
        class_310 client = class_310.method_1551();
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        for (int tick = 0; tick < 8; ++tick) GuidanceClientController.tick(client);
        class_4184 camera = client.field_1773.method_19418();
        // The fog test writes the camera position and submersion directly, so both are set back
        // here.
        camera.pos = class_243.field_1353;
        camera.submersion = class_5636.field_27888;
        GrayscaleFeed.close();
        client.method_62887().reload(net.minecraft.class_10156.class.getClassLoader());
    }

    private static Object call(Object mixin, String handler, Object... args) {
        // Looks on the superclass because the tests pass anonymous subclasses such as new
        // GameRendererMixin() {}, whose own class declares none of the handlers. The first method
        // with a matching name is invoked, so overloads are not told apart, and args must fit its
        // parameters exactly.
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (!method.getName().equals(handler)) continue;
            // Handlers may be private, which invoke would otherwise refuse.
            method.setAccessible(true);
            try {
                return method.invoke(mixin, args);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                // A failure thrown inside the handler arrives wrapped in InvocationTargetException
                // and is kept as the cause, so the test report shows it.
                throw new AssertionError(exception);
            }
        }
        throw new AssertionError("no handler " + handler);
    }

    /**
     * For handlers whose only parameter is a CallbackInfo: passes a cancellable one (second
     * argument true) and reports whether the handler cancelled it.
     */
    private static boolean cancels(Object mixin, String handler) {
        CallbackInfo ci = new CallbackInfo(handler, true);
        call(mixin, handler, ci);
        return ci.isCancelled();
    }

    private static GuidedMissileEntity guiding(TestClient test) {
        test.launch("predator_tablet");
        test.tick(6);
        // Fails here, before any handler is called, if six ticks after the launch are not enough
        // to give control.
        assertTrue(GuidanceClientController.isControlReady());
        return GuidedMissileEntity.getActiveMissile(test.game.player);
    }

    @Test
    void whileGuidingTheViewIsTheFeedAndOtherwiseUntouched() {
        TestClient test = new TestClient();
        GameRendererMixin renderer = new GameRendererMixin() {};
        ToastMixin toasts = new ToastMixin() {};
        // The first pass runs without guidance and the second after guiding(), so every expected
        // flag is simply on.
        for (boolean on : new boolean[] {false, true}) {
            if (on) guiding(test);
            for (String handler : List.of("predator$hideHand", "predator$noOperatorBob", "predator$noOperatorHurt")) {
                assertEquals(on, cancels(renderer, handler), handler);
            }
            assertEquals(on, cancels(toasts, "predator$quietFeed"), "toasts");
            // Starts from a result of 70; the handler replaces it with 38 while guiding and leaves
            // it otherwise.
            CallbackInfoReturnable<Float> fov = new CallbackInfoReturnable<>("method_3196", true, 70.0F);
            call(renderer, "predator$opticalFov", fov);
            assertEquals(on ? 38.0F : 70.0F, fov.getReturnValue());
        }
    }

    @Test
    void theCameraTakesTheSmoothedMissileViewOnlyWhileGuiding() {
        TestClient test = new TestClient();
        // Slots 0 to 2 record the position, yaw and pitch the handler passes to the camera's
        // setters; null means that setter was never called.
        Object[] set = new Object[3];
        CameraMixin camera = new CameraMixin() {
            @Override protected void method_19322(class_243 position) {
                set[0] = position;
            }

            @Override protected void method_19325(float yaw, float pitch) {
                set[1] = yaw;
                set[2] = pitch;
            }
        };
        // Handler arguments in the target's order, with 0.5 as the fraction the controller is
        // queried with below and a non-cancellable CallbackInfo last.
        Object[] update = {test.client.field_1687, test.player, false, false, 0.5F, new CallbackInfo("method_19321", false)};
        call(camera, "guidedAirstrike$useSmoothedMissilePosition", update);
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(set));

        guiding(test);
        test.tick();
        call(camera, "guidedAirstrike$useSmoothedMissilePosition", update);
        class_243 expected = GuidanceClientController.getGuidanceCameraPosition(0.5F);
        assertEquals(0.0, expected.method_1022((class_243) set[0]), 1e-9);
        assertEquals(GuidanceClientController.getGuidanceCameraYaw(0.5F), set[1]);
        assertEquals(GuidanceClientController.getGuidanceCameraPitch(0.5F), set[2]);
        // Shows the handler used the 0.5 blend: a handler passing the tick's end position would
        // have failed at the distance check above, since the two differ by over 0.01.
        assertTrue(expected.method_1022(GuidanceClientController.getGuidanceCameraPosition(1.0F)) > 0.01, "mid-tick differs from the tick's end");
    }

    /** The fog start and end (arguments 5 and 6) after the handler, from the given incoming values. */
    private static List<Float> fog(float start, float end) {
        // Nine slots in the target's argument order; only 5 and 6 are read back.
        Object[] values = {null, 0, null, 0.0F, 0.0F, start, end, 0.0F, 0.0F};
        // Args leaves set and setAll to subclasses; these write into values, so reading values
        // afterwards shows what the handler set.
        call(new FogRendererMixin() {}, "predator$sensorDistance", new Args(values) {
            @Override public <T> void set(int index, T value) {
                values[index] = value;
            }

            @Override public void setAll(Object... all) {
                System.arraycopy(all, 0, values, 0, all.length);
            }
        });
        return List.of((Float) values[5], (Float) values[6]);
    }

    @Test
    void fogIsPushedPastTheTerrainBelowWhileGuidingAndNeverPulledCloser() {
        TestClient test = new TestClient();
        class_4184 camera = test.client.field_1773.method_19418();
        // Written straight onto the render camera, so the handler's height is taken from this
        // position, not from the missile.
        camera.pos = new class_243(3.5, 200.0, -7.5);
        assertEquals(List.of(16.0F, 32.0F), fog(16.0F, 32.0F), "not guiding");

        guiding(test);
        assertEquals(List.of(320.0F, 512.0F), fog(16.0F, 32.0F), "136 above the ground");
        // Bounds are only raised: start 400 beats 320 and end 900 beats 512, so both pass through
        // unchanged.
        assertEquals(List.of(400.0F, 900.0F), fog(400.0F, 900.0F), "farther fog stays");
        camera.pos = new class_243(3.5, 464.0, -7.5);
        assertEquals(List.of(500.0F, 628.0F), fog(16.0F, 32.0F), "400 above the ground");
        camera.pos = new class_243(3.5, 10.0, -7.5);
        // Below the ground the values match those at 136 above it, not smaller ones.
        assertEquals(List.of(320.0F, 512.0F), fog(16.0F, 32.0F), "below the surface");
        camera.submersion = class_5636.field_27886;
        // Only the submersion differs from the previous check at y 10, so water alone turns the
        // push off.
        assertEquals(List.of(16.0F, 32.0F), fog(16.0F, 32.0F), "under water");
    }

    @Test
    void theHudIsOnlyTheOverlayWhileGuidingAndTheFlashDrawsOverTheNormalHud() {
        TestClient test = new TestClient();
        GuiMixin gui = new GuiMixin() {};
        // This draw context keeps every fill and text across calls, and head is shared by both
        // handlers in this first pass.
        class_332 draw = new class_332(320, 180);
        CallbackInfo head = new CallbackInfo("method_1753", true);
        call(gui, "predator$guidanceHud", draw, FRAME, head);
        call(gui, "predator$impactHud", draw, FRAME, head);
        assertFalse(head.isCancelled());
        assertTrue(draw.fills.isEmpty() && draw.texts.isEmpty());

        GuidedMissileEntity missile = guiding(test);
        call(gui, "predator$guidanceHud", draw, FRAME, head);
        assertTrue(head.isCancelled(), "the normal HUD is skipped");
        assertTrue(draw.texts.stream().anyMatch(text -> text.text().startsWith("CRS ")), "sized from the draw context: " + draw.texts);
        int drawn = draw.fills.size();
        // A fresh callback, since head is already cancelled; while guiding, impactHud adds no
        // fills, so the overlay is drawn once per frame.
        call(gui, "predator$impactHud", draw, FRAME, new CallbackInfo("method_1753", true));
        assertEquals(drawn, draw.fills.size(), "drawn once a frame");

        GuidanceClientController.detonate(missile.method_5628(), 0, 0, 0);
        // A new context and callback, so the fills checked below come only from this
        // post-detonation frame.
        draw = new class_332(320, 180);
        head = new CallbackInfo("method_1753", true);
        call(gui, "predator$guidanceHud", draw, FRAME, head);
        assertFalse(head.isCancelled());
        assertTrue(draw.fills.isEmpty());
        call(gui, "predator$impactHud", draw, FRAME, head);
        // One fill covering the whole 320 by 180 context, drawn while head stays uncancelled, so
        // it lies over the normal HUD.
        assertEquals(List.of(new class_332.Fill(0, 0, 320, 180, 0xEBE8EEE9)), draw.fills);
    }

    @Test
    void theFeedIsGradedAfterEachFrameAndClosedOnResize() {
        TestClient test = new TestClient();
        GameRendererMixin renderer = new GameRendererMixin() {};
        guiding(test);
        class_279 effect = test.client.method_62887().method_62941(GuidedAirstrikeMod.id("missile_camera"), java.util.Set.of(class_279.field_53104));
        int applied = effect.applications.size();
        // One call both activates the feed and adds exactly one application to the effect fetched
        // above.
        call(renderer, "predator$gradeFeed", new CallbackInfo("method_3188", false));
        assertTrue(GrayscaleFeed.isActive());
        assertEquals(applied + 1, effect.applications.size());
        call(renderer, "predator$resize", new CallbackInfo("method_3169", false));
        assertFalse(GrayscaleFeed.isActive());
        // The application gradeFeed recorded holds no pooled targets once resize has closed the
        // feed.
        assertEquals(0, effect.applications.get(applied).pool().held(), "resizing drops the frame targets");
    }
}
