/*
 * Hooks two methods of class_761 for the guidance view. GrayscaleFeed is closed before
 * method_14491 runs, and method_62204 is skipped entirely while GuidanceClientController reports
 * an active guidance view. Outside that view, method_62204 runs unchanged.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GrayscaleFeed;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class SensorCloudMixin
{
    @Inject(method = "method_14491", at = @At("HEAD"))
    private void predator$reloadSensorResources(CallbackInfo ci)
    {
        GrayscaleFeed.close();
    }

    /**
     * Matched by its full descriptor, so only the overload with exactly these parameter types is
     * hooked.
     */
    @Inject(
            method = "method_62204(Lnet/minecraft/class_9909;Lnet/minecraft/class_4063;"
                    + "Lnet/minecraft/class_243;JFIF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void predator$clearOpticalFeed(CallbackInfo ci)
    {
        if (GuidanceClientController.hasGuidanceView())
        {
            // The method returns void, so cancelling it needs no return value.
            ci.cancel();
        }
    }
}
