/*
 * Draws the local player after world entities while a guided-missile view is active, if the normal
 * entity pass has not already drawn them this frame. Both methods share a per-frame flag kept by
 * GuidanceClientController: markIfLocalPlayer sets it when the player is drawn normally, and
 * renderAfterEntities reads it and sets it after drawing the player itself. The flag is only
 * useful if marking happens before renderAfterEntities in the same frame.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.client.event.RenderWorldLastEvent;

/**
 * Renders the local player explicitly while the guidance view is active, when vanilla
 * did not already render it this frame.
 */
public final class LocalPlayerGuidanceRenderer {
    private LocalPlayerGuidanceRenderer() {
    }

    /**
     * Compares by identity with the client's own player, so other players never set the flag.
     */
    public static void markIfLocalPlayer(Entity entity) {
        if (GuidanceClientController.hasGuidanceView()
                && entity == Minecraft.func_71410_x().field_71439_g) {
            GuidanceClientController.markLocalPlayerRenderedThisFrame();
        }
    }

    public static void renderAfterEntities(RenderWorldLastEvent event) {
        // Returns early with no guidance view, or when the player was already drawn, so the player
        // is not drawn twice.
        if (!GuidanceClientController.hasGuidanceView()
                || GuidanceClientController.wasLocalPlayerRenderedThisFrame()) {
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (minecraft.field_71441_e == null || player == null) {
            return;
        }
        Entity view = minecraft.field_71441_e.func_73045_a(
                GuidanceClientController.getActiveEntityId());
        // An unknown entity id gives null, which fails this check and draws nothing.
        if (!(view instanceof GuidedMissileEntity)) {
            return;
        }

        MatrixStack matrices = event.getMatrixStack();
        float partialTicks = event.getPartialTicks();
        Vector3d cameraPosition = minecraft.field_71460_t.func_215316_n().func_216785_c();
        Vector3d position = player.func_242282_l(partialTicks);
        // Positions are made camera-relative; for example, a player at x=100.5 with the camera at
        // x=98.0 gives x=2.5.
        double x = position.field_72450_a - cameraPosition.field_72450_a;
        double y = position.field_72448_b - cameraPosition.field_72448_b;
        double z = position.field_72449_c - cameraPosition.field_72449_c;

        EntityRendererManager renderManager = minecraft.func_175598_ae();
        IRenderTypeBuffer.Impl bufferSource = minecraft.func_228019_au_().func_228487_b_();
        renderManager.func_229084_a_(player, x, y, z, player.field_70177_z, partialTicks, matrices,
                bufferSource,
                renderManager.func_229085_a_(player, partialTicks));
        bufferSource.func_228461_a_();
        // Marking here makes any later call in the same frame return at the first check.
        GuidanceClientController.markLocalPlayerRenderedThisFrame();
    }
}
