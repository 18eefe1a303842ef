/*
 * Exercises the keyboard, mouse and movement-input handlers that hand control to
 * GuidanceClientController during guidance. Each handler is reached through call, which appends a
 * cancellable CallbackInfo and reports whether the handler cancelled it, meaning the game's own
 * handling was skipped. Before a launch every handler lets input through. After test.launch, a
 * mouse button starts boosting, scrolling is swallowed, one key passes while another ends
 * guidance, mouse motion turns the missile, and the operator's movement input is frozen.
 */
package net.obnevio.guidedairstrike.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import net.minecraft.class_10185;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_241;
import net.minecraft.class_3540;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nothing weaves the mixins here, so their handlers are called as the woven code would call them. */
class InputMixinsTest {
    /**
     * The callback is always the handler's last parameter, so args lists only the target's own
     * arguments and the CallbackInfo is appended. Only the first method found with the name is
     * tried.
     */
    static boolean call(Object mixin, String name, Object... args) throws Exception {
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                CallbackInfo ci = new CallbackInfo(name, true);
                Object[] full = java.util.Arrays.copyOf(args, args.length + 1);
                full[args.length] = ci;
                method.setAccessible(true);
                method.invoke(mixin, full);
                return ci.isCancelled();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Fills a field declared on the mixin class by name, before the handler reads it.
     */
    static void set(Object mixin, String field, Object value) throws Exception {
        Field declared = mixin.getClass().getSuperclass().getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(mixin, value);
    }

    @Test
    void keysAndButtonsGoToTheControllerWhileGuiding() throws Exception {
        TestClient test = new TestClient();
        KeyboardMixin keyboard = new KeyboardMixin() {};
        MouseMixin mouse = new MouseMixin() {};
        assertFalse(call(keyboard, "predator$remoteKey", 1L, 1, new class_11908(88, 0, 0)), "not guiding: the game keeps the key");
        assertFalse(call(mouse, "predator$remoteScroll"));
        test.launch("predator_tablet");
        assertTrue(call(mouse, "predator$remoteButton", 1L, new class_11910(0, 0), 1));
        assertTrue(GuidanceClientController.isBoosting());
        assertTrue(call(mouse, "predator$remoteScroll"));
        assertFalse(call(keyboard, "predator$remoteKey", 1L, 1, new class_11908(291, 0, 0)));
        // This key code is cancelled and ends the session, which the next tick confirms.
        assertTrue(call(keyboard, "predator$remoteKey", 1L, 1, new class_11908(88, 0, 0)));
        test.tick(1);
        assertFalse(GuidanceClientController.isGuiding());
    }

    @Test
    void mouseMotionTurnsTheMissileAndTheOperatorStandsStill() throws Exception {
        TestClient test = new TestClient();
        MouseMixin mouse = new MouseMixin() {};
        set(mouse, "field_1779", test.client);
        set(mouse, "field_1793", new class_3540());
        set(mouse, "field_1782", new class_3540());
        set(mouse, "field_1789", 50.0);
        set(mouse, "field_1787", 0.0);
        assertFalse(call(mouse, "guidedAirstrike$turnMissile", 1.0), "not guiding: the player turns as usual");
        KeyboardInputMixin input = new KeyboardInputMixin() {};
        input.field_54155 = new class_10185(true, false, false, false, true, false, false);
        assertFalse(call(input, "predator$freezeOperatorInput"));
        test.launch("predator_tablet");
        // The yaw is read after six ticks of guidance, and the turn below is measured against it.
        test.tick(6);
        float yaw = GuidanceClientController.getGuidanceYaw();
        // This option is on only for the turn call and is switched off again before the ticks that
        // apply the turn.
        test.client.field_1690.method_42438().method_41748(true);
        set(mouse, "field_1787", -10.0);
        assertTrue(call(mouse, "guidedAirstrike$turnMissile", 1.0));
        test.client.field_1690.method_42438().method_41748(false);
        test.tick(30);
        // After 30 ticks, the -10 motion has moved the yaw by 6, within 0.5.
        assertEquals(yaw + 6.0F, GuidanceClientController.getGuidanceYaw(), 0.5, "sensitivity 0.5 passes motion through unscaled");
        assertTrue(call(input, "predator$freezeOperatorInput"));
        // The flags and the movement vector are both replaced by shared constant instances and
        // checked by identity. The movement field is private to class_744, so it is read
        // reflectively.
        assertSame(class_10185.field_54098, input.field_54155);
        Field movement = net.minecraft.class_744.class.getDeclaredField("field_55868");
        movement.setAccessible(true);
        assertSame(class_241.field_1340, movement.get(input));
    }
}
