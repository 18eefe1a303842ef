/*
 * Overrides the visibility test of class_897 for entities that SensorTargets reports as visible.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.SensorTargets;
import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces sensor targets to render whenever their slightly inflated bounding
 * box is inside the frustum.
 */
@Mixin(class_897.class)
public abstract class SensorEntityDistanceMixin
{
    /**
     * At HEAD, setting true returns at once and skips the rest of method_3933. When the condition
     * fails, the method runs as normal and every other entity keeps its usual culling.
     */
    @Inject(method = "method_3933", at = @At("HEAD"), cancellable = true)
    private void predator$sensorDistance(class_1297 entity,
                                    class_4604 frustum,
                                    double camX,
                                    double camY,
                                    double camZ,
                                    CallbackInfoReturnable<Boolean> cir)
    {
        // Both checks must pass. An entity that SensorTargets accepts but whose widened box lies
        // outside the frustum is still left to the original test.
        if (SensorTargets.visible(entity) && frustum.method_23093(entity.method_5829().method_1014(0.1D)))
        {
            cir.setReturnValue(true);
        }
    }
}
