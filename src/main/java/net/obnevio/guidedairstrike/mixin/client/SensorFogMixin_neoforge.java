/*
 * Mirrors the applyFog hook for setupFog. After setupFog runs, and only with a guidance view open
 * and terrain fog, it measures the camera's height above the WORLD_SURFACE heightmap column and
 * widens the shader fog range to match, leaving other fog modes alone.
 */
package net.obnevio.guidedairstrike.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public abstract class SensorFogMixin_neoforge
{
    @Inject(method = "setupFog", at = @At("TAIL"))
    private static void predator$aerialTerrainFog(
        Camera camera,
        FogRenderer.FogMode mode,
        float distance,
        boolean thick,
        float delta,
        CallbackInfo ci)
    {
        if (!GuidanceClientController_neoforge.hasGuidanceView() || mode != FogRenderer.FogMode.FOG_TERRAIN) return;
        Minecraft client = Minecraft.getInstance();
        // Without a level there is no heightmap to sample, so the fog set by setupFog stands.
        if (client.level == null) return;
        Vec3 origin = camera.getPosition();
        // Floor rather than a plain cast so negative coordinates pick the column the camera is in,
        // e.g. x -0.5 maps to -1, not 0.
        int surface = client.level.getHeight(
            Heightmap.Types.WORLD_SURFACE,
            (int) Math.floor(origin.x),
            (int) Math.floor(origin.z));
        float height = (float) Math.max(0.0, origin.y - surface);
        // Start is at least 320, otherwise 100 blocks past the height; a camera 50 above ground
        // gets 320, one 300 above gets 400.
        float start = Math.max(320.0F, 100.0F + height);
        RenderSystem.setShaderFogStart(Math.max(RenderSystem.getShaderFogStart(), start));
        // End is at least 512 and 128 beyond start (400 gives 528), and like start it only ever
        // grows past the existing value.
        RenderSystem.setShaderFogEnd(Math.max(RenderSystem.getShaderFogEnd(), Math.max(512.0F, start + 128.0F)));
    }
}
