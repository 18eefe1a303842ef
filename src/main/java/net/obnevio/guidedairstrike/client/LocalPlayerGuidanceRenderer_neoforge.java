/*
 * Keeps the local player's body visible while the camera looks through a guided missile. When
 * markIfLocalPlayer receives the local player during a guidance view, it records in
 * GuidanceClientController_neoforge that the player was drawn this frame. renderAfterEntities runs
 * from a level render stage event and draws the player itself only if that flag is unset. It then
 * sets the flag, so the body is not drawn twice in one frame.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class LocalPlayerGuidanceRenderer_neoforge {
    private LocalPlayerGuidanceRenderer_neoforge() {
    }

    /**
     * Has an effect only during a guidance view and only for the exact local player instance, and
     * any other entity is ignored.
     */
    public static void markIfLocalPlayer(Entity entity) {
        if (GuidanceClientController_neoforge.hasGuidanceView() && entity == Minecraft.getInstance().player) {
            GuidanceClientController_neoforge.markLocalPlayerRenderedThisFrame();
        }
    }

    // Draws the local player's body while viewing through the missile if it was not rendered this frame.
    public static void renderAfterEntities(RenderLevelStageEvent event) {
        // Returns early when there is no guidance view or when the body was already drawn this
        // frame, which keeps the player from being rendered twice.
        if (!GuidanceClientController_neoforge.hasGuidanceView()
                || GuidanceClientController_neoforge.wasLocalPlayerRenderedThisFrame()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (client.level == null || player == null) {
            return;
        }
        // The active guidance id must resolve to a missile in the loaded level, and if that entity
        // is absent or of another type nothing is drawn.
        Entity cameraEntity = client.level.getEntity(GuidanceClientController_neoforge.getActiveEntityId());
        if (!(cameraEntity instanceof GuidedMissileEntity_neoforge)) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        // The partial tick moves the player's position between ticks, so the drawn body follows
        // the frame smoothly.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cameraPos = event.getCamera().getPosition();
        Vec3 playerPos = player.getPosition(partialTick);
        // The dispatcher takes camera-relative coordinates: a player at x 100.5 seen from a camera
        // at x 90.5 is drawn at x 10.
        double x = playerPos.x - cameraPos.x;
        double y = playerPos.y - cameraPos.y;
        double z = playerPos.z - cameraPos.z;
        EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
        MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
        dispatcher.render(player, x, y, z, player.getYRot(), partialTick, poseStack, buffers,
                dispatcher.getPackedLightCoords(player, partialTick));
        // Flushes the buffered vertices at once, so the body is drawn within this render stage.
        buffers.endBatch();
        GuidanceClientController_neoforge.markLocalPlayerRenderedThisFrame();
    }
}
