/*
 * While guidance is active, makes the client's field_1724 entity always pass this renderer check,
 * skipping the frustum-based test for it.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    /**
     * HEAD injection with cancellable lets setReturnValue end the method before its own logic
     * runs; otherwise the original check runs unchanged.
     */
    @Inject(method = "method_3933", at = @At("HEAD"), cancellable = true)
    private void guidedAirstrike$renderLocalPlayerDuringGuidance(class_1297 entity, class_4604 frustum,
            double x, double y, double z, CallbackInfoReturnable<Boolean> cir) {
        class_310 client = class_310.method_1551();
        // Identity comparison, so every other entity keeps its default result.
        if (GuidanceClientController.isGuiding() && entity == client.field_1724) {
            cir.setReturnValue(true);
        }
    }
}
