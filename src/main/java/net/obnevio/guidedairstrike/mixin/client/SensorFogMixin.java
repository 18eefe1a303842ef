/*
 * Extends the fog that applyFog has already set. While GuidanceClientController reports a guidance
 * view and the mode is field_20946, it reads the surface height under the camera and pushes the
 * shader fog start and end outward, more so the higher the camera sits above that surface.
 */
package net.obnevio.guidedairstrike.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_758.class)
public abstract class SensorFogMixin
{
    @Inject(method = "applyFog", at = @At("TAIL"))
    private static void predator$aerialTerrainFog(
        class_4184 camera,
        class_758.class_4596 mode,
        float distance,
        boolean thick,
        float delta,
        CallbackInfo ci)
    {
        // Any other fog mode, or no guidance view, keeps the fog applyFog set unchanged.
        if (!GuidanceClientController.hasGuidanceView() || mode != class_758.class_4596.field_20946) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        class_243 origin = camera.method_19326();
        int surface = client.field_1687.method_8624(
            class_2902.class_2903.field_13202,
            (int) Math.floor(origin.field_1352),
            (int) Math.floor(origin.field_1350));
        // Clamped at 0 so a camera below the surface still gets the 320 floor; e.g. camera y 400
        // over surface 64 gives height 336 and start 436.
        float height = (float) Math.max(0.0, origin.field_1351 - surface);
        float start = Math.max(320.0F, 100.0F + height);
        // Taking the max with the current values means fog is only pushed farther, never pulled
        // closer; the end stays at least 128 past start, e.g. 564 for start 436.
        RenderSystem.setShaderFogStart(Math.max(RenderSystem.getShaderFogStart(), start));
        RenderSystem.setShaderFogEnd(Math.max(RenderSystem.getShaderFogEnd(), Math.max(512.0F, start + 128.0F)));
    }
}
