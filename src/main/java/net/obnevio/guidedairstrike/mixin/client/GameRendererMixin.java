/*
 * Adjusts class_757 while the guidance view is active. It cancels method_3172, method_3186 and
 * method_3198 at their start, and forces the value returned by method_3196. It also calls
 * GrayscaleFeed.render after every method_3188 call and GrayscaleFeed.close at the start of every
 * method_3169 call, and neither of those two checks the guidance state.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GrayscaleFeed;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void predator$hideHand(CallbackInfo ci) {
        if (GuidanceClientController.hasGuidanceView()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3188", at = @At("TAIL"))
    private void predator$gradeFeed(CallbackInfo ci) {
        // No guidance check is made here, so GrayscaleFeed.render runs after each method_3188 call
        // whatever the controller's state.
        GrayscaleFeed.render();
    }
    /**
     * Replaces the computed value with the fixed OPTICAL_FOV after the original returns, so any
     * other adjustments made inside it are discarded while guiding.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void predator$opticalFov(CallbackInfoReturnable<Float> cir) {
        if (GuidanceClientController.hasGuidanceView()) {
            cir.setReturnValue((float) GuidanceClientController.OPTICAL_FOV);
        }
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void predator$noOperatorBob(CallbackInfo ci) {
        if (GuidanceClientController.hasGuidanceView()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void predator$noOperatorHurt(CallbackInfo ci) {
        if (GuidanceClientController.hasGuidanceView()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3169", at = @At("HEAD"))
    private void predator$resize(CallbackInfo ci) {
        // Runs at HEAD, before the target body, so whatever GrayscaleFeed holds is released before
        // method_3169 does its own work.
        GrayscaleFeed.close();
    }
}
