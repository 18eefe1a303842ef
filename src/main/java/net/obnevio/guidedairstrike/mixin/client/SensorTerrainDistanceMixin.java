/*
 * Replaces one call inside method_52831 of class_8679 so that, during a guidance view, the value
 * from class_769.method_52839 is raised to at least 32.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_769;
import net.minecraft.class_8679;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Raises the vertical span read from the section storage to at least 32
 * while a guidance view is active.
 */
@Mixin(class_8679.class)
public abstract class SensorTerrainDistanceMixin
{
    @Redirect(
            method = "method_52831",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_769;"
                            + "method_52839()I"
            )
    )
    private int predator$verticalSensorSpan(class_769 storage)
    {
        // The original value is still read, so it can only be raised: 12 becomes 32, 40 stays 40,
        // and without a guidance view it passes through unchanged.
        int ordinary = storage.method_52839();
        return GuidanceClientController.hasGuidanceView()
                ? Math.max(32, ordinary)
                : ordinary;
    }
}
