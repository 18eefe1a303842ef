/*
 * Flags living render states for the sensor highlight and swaps their render type. At the end of
 * each extractRenderState call the flag is cleared. It is set again only if a guidance view is
 * active and the entity passes the type, visibility, alliance, range and line-of-sight checks.
 * getRenderType then reads the flag from the same state and, when it is set, returns an emissive
 * translucent type built on WHITE. The flag passes between the two hooks only on the render state,
 * so extraction has to run before the render type is asked for.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.obnevio.guidedairstrike.client.SensorBodyRenderState_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a guidance view is active, hostile mobs and other players that are in
 * range and in line of sight are drawn with a flat white emissive translucent
 * texture.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class SensorBodyMixin_neoforge
{
    /**
     * Texture for the emissive translucent render type of every highlighted entity; it is built
     * once, when the class loads.
     */
    private static final Identifier WHITE =
            GuidedAirstrikeMod_neoforge.id("textures/misc/geometry_albedo.png");

    /**
     * Injects at TAIL, after the vanilla extraction has filled the state for this frame.
     */
    @Inject(
            method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL")
    )
    private void predator$extractHeat(LivingEntity entity,
                                      LivingEntityRenderState state,
                                      float partialTick,
                                      CallbackInfo ci)
    {
        // The cast works because SensorRenderStateMixin_neoforge adds this interface to
        // LivingEntityRenderState.
        SensorBodyRenderState_neoforge access =
                (SensorBodyRenderState_neoforge) state;
        // Cleared first, so every early return below leaves the flag false instead of whatever an
        // earlier extraction left in it.
        access.predator$setSensorHighlighted(false);

        if (!GuidanceClientController_neoforge.hasGuidanceView()) return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;
        // The viewer itself and dead entities are never highlighted.
        if (entity == client.player || !entity.isAlive()) return;
        // Only entities that implement Enemy or are a Player qualify, so passive mobs fall out
        // here.
        if (!(entity instanceof Enemy || entity instanceof Player)) return;
        // Entities hidden from the viewer or allied to the viewer are excluded.
        if (entity.isInvisibleTo(client.player) || client.player.isAlliedTo(entity)) return;

        // Sensor range is limited to 180 blocks from the camera.
        Vec3 eye = client.gameRenderer.getMainCamera().position();
        // The aim point sits 65% of the way up the bounding box, so a mob 1.8 blocks tall gives a
        // point 1.17 blocks above its feet.
        Vec3 mass = entity.position().add(
                0.0D,
                entity.getBbHeight() * 0.65D,
                0.0D
        );
        // Squared distances avoid a square root: the limit is 180 squared, 32400, so a target 200
        // blocks away (40000) is skipped.
        if (eye.distanceToSqr(mass) > 180.0D * 180.0D) return;

        // Casts a ray from the camera to the aim point against block collision shapes only; fluids
        // are ignored.
        HitResult blocker = client.level.clip(new ClipContext(
                eye,
                mass,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                client.player
        ));
        // The target counts as blocked only when the hit lies clearly in front of it. The 0.30
        // margin is in squared units: with the target 10 blocks away (100), a hit at 9.99 (about
        // 99.80 + 0.30) still counts as clear, while a hit at 9.9 (98.01 + 0.30) blocks.
        if (blocker.getType() != HitResult.Type.MISS
                && eye.distanceToSqr(blocker.getLocation()) + 0.30D < eye.distanceToSqr(mass))
        {
            return;
        }

        access.predator$setSensorHighlighted(true);
    }

    /**
     * Runs at HEAD and, for highlighted states, returns before vanilla picks a type, so the
     * visibility, translucency and outline arguments are ignored for them.
     */
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void predator$visibleHeat(net.minecraft.client.renderer.entity.state.LivingEntityRenderState state,
                                      boolean vanillaVisible,
                                      boolean translucent,
                                      boolean outline,
                                      CallbackInfoReturnable<RenderType> cir)
    {
        // For states that are not highlighted, cir is left untouched and vanilla's choice stands.
        if (((SensorBodyRenderState_neoforge) state).predator$isSensorHighlighted())
        {
            cir.setReturnValue(RenderTypes.entityTranslucentEmissive(WHITE));
        }
    }
}
