/*
 * Makes sensor-flagged entities render whenever their slightly enlarged bounding box is inside the
 * camera frustum. The injection runs at the head of EntityRenderer.shouldRender and cancels it
 * with true, skipping the rest of vanilla's check. When the condition fails, the original method
 * runs unchanged.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.SensorTargets_neoforge;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class SensorEntityDistanceMixin_neoforge {
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void predator$sensorDistance(
            Entity entity,
            Frustum frustum,
            double x,
            double y,
            double z,
            CallbackInfoReturnable<Boolean> result
    ) {
        // inflate(0.1D) grows the box by 0.1 on every side, so an entity just past the frustum
        // edge still counts; if either test fails, no return value is set and vanilla decides.
        if (SensorTargets_neoforge.visible(entity) && frustum.isVisible(entity.getBoundingBox().inflate(0.1D))) {
            result.setReturnValue(true);
        }
    }
}
