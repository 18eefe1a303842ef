/*
 * Routes class_312 mouse handling to GuidanceClientController. Button events go to
 * handleGuidanceMouse and are consumed when it returns true. method_1598 is cancelled outright
 * while guiding. method_1606 turns the accumulated cursor deltas into steering through
 * applyMouseLook instead of its own handling. The mixin is declared with remap = false, so the
 * injected method names and shadowed fields must match exactly as written.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3540;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_312.class, remap = false)
public abstract class MouseMixin {
    @Shadow(remap = false) @Final private class_310 field_1779;
    @Shadow(remap = false) private double field_1789;
    @Shadow(remap = false) private double field_1787;
    @Shadow(remap = false) @Final private class_3540 field_1793;
    @Shadow(remap = false) @Final private class_3540 field_1782;

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void predator$remoteButton(long window, class_11910 button, int action, CallbackInfo ci) {
        if (GuidanceClientController.handleGuidanceMouse(window, button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void predator$remoteScroll(CallbackInfo ci) {
        if (GuidanceClientController.isGuiding()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1606(D)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void guidedAirstrike$turnMissile(double tickDelta, CallbackInfo ci) {
        // Steering applies only while guiding with no field_1755 set and a field_1724 present;
        // otherwise the target body runs as usual.
        if (!GuidanceClientController.isGuiding() || field_1779.field_1755 != null || field_1779.field_1724 == null) {
            return;
        }

        // The option value v becomes 0.6v + 0.2, which is cubed and scaled by 8. For example, v =
        // 0.5 gives 0.5, then 0.125, then a multiplier of 1.0, so a delta of 10 passes through as
        // 10.
        double sensitivity = field_1779.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double sensitivityCube = sensitivity * sensitivity * sensitivity * 8.0;
        // When the method_42438 option is true, the vertical delta is negated before it reaches
        // applyMouseLook.
        int invertY = field_1779.field_1690.method_42438().method_41753() ? -1 : 1;
        GuidanceClientController.applyMouseLook(field_1789 * sensitivityCube, field_1787 * sensitivityCube * invertY);
        // Clearing the accumulated deltas and calling method_15428 on both class_3540 fields
        // discards this movement, so the cancelled body cannot apply it later.
        field_1789 = 0.0;
        field_1787 = 0.0;
        field_1793.method_15428();
        field_1782.method_15428();
        ci.cancel();
    }
}
