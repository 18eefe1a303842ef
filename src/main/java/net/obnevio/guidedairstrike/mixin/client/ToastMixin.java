/*
 * Cancels method_1996 of class_374 at its start whenever GuidanceClientController reports an
 * active guidance view, and leaves it alone otherwise.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses toast rendering while a guidance view is active.
 */
@Mixin(class_374.class)
public abstract class ToastMixin
{
    /**
     * Cancelling at HEAD skips the whole body, and since the method returns void no value has to
     * be supplied.
     */
    @Inject(method = "method_1996", at = @At("HEAD"), cancellable = true)
    private void predator$quietFeed(CallbackInfo ci)
    {
        if (GuidanceClientController.hasGuidanceView())
        {
            ci.cancel();
        }
    }
}
