/*
 * Stops the level renderer from drawing clouds while the guidance controller reports an active
 * guidance view, by cancelling cloud rendering at its start.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class SensorCloudMixin_neoforge {
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true)
    private void predator$clearOpticalFeed(CallbackInfo ci) {
        // Checked on each call, so clouds reappear as soon as the guidance view ends.
        if (GuidanceClientController_neoforge.hasGuidanceView()) ci.cancel();
    }
}
