/*
 * Skips ToastManager.render whenever GuidanceClientController_neoforge reports an active guidance
 * view, so no toasts are drawn in those frames; otherwise render runs as usual.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ToastManager.class)
public abstract class ToastMixin_neoforge
{
    /**
     * HEAD together with cancellable lets the hook return before any part of render runs.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void predator$quietFeed(CallbackInfo ci)
    {
        if (GuidanceClientController_neoforge.hasGuidanceView())
        {
            ci.cancel();
        }
    }
}
