/*
 * Draws a guided missile from hand-built quads rather than a model. extractRenderState copies the
 * missile's yaw, pitch, warhead ordinal and boost flag into a VisualState_neoforge. submit then
 * rotates the pose stack and queues two batches from MissileVisualMesh_neoforge: solid faces lit
 * by world light and tinted per material and variant, and an emissive batch for the exhaust
 * chamber and plume. shouldRender hides the missile the guidance view is following.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class GuidedMissileEntityRenderer_neoforge extends EntityRenderer<GuidedMissileEntity_neoforge, GuidedMissileEntityRenderer_neoforge.VisualState_neoforge> {
    /**
     * Every vertex samples this texture at its centre, so the colour passed to draw sets each
     * face's shade.
     */
    private static final Identifier WHITE = GuidedAirstrikeMod_neoforge.id("textures/misc/geometry_albedo.png");

    public GuidedMissileEntityRenderer_neoforge(final EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.16F;
    }

    /**
     * The id is compared only while a guidance view exists; without one, every missile goes
     * straight to the base frustum test.
     */
    @Override
    public boolean shouldRender(final GuidedMissileEntity_neoforge missile, final Frustum frustum, final double x, final double y, final double z) {
        // The missile currently seen through the guidance view is not drawn as an entity.
        return (!GuidanceClientController_neoforge.hasGuidanceView() || missile.getId() != GuidanceClientController_neoforge.getActiveEntityId()) && super.shouldRender(missile, frustum, x, y, z);
    }

    /**
     * Per-frame snapshot filled by extractRenderState, so submit reads no entity fields.
     */
    public static final class VisualState_neoforge extends EntityRenderState {
        float yaw;
        float pitch;
        int variant;
        boolean boosting;
    }

    @Override
    public VisualState_neoforge createRenderState() {
        return new VisualState_neoforge();
    }

    @Override
    public void extractRenderState(final GuidedMissileEntity_neoforge missile, final VisualState_neoforge state, final float delta) {
        super.extractRenderState(missile, state, delta);
        state.yaw = missile.getYRot();
        state.pitch = missile.getXRot();
        // The ordinal becomes the colour variant; color uses it only for BAND faces, where 1 and 2
        // get their own colours and any other value the default band colour.
        state.variant = missile.getWarhead().ordinal();
        state.boosting = missile.isBoosting();
    }

    @Override
    public void submit(final VisualState_neoforge state, final PoseStack matrices, final SubmitNodeCollector queue, final CameraRenderState camera) {
        matrices.pushPose();
        // Lifts the mesh 0.15 above the entity origin; the mesh runs along z with its nose toward
        // positive z.
        matrices.translate(0.0D, 0.15D, 0.0D);
        // Pitch is multiplied in after yaw, so it turns the model about its own x axis before the
        // yaw is applied.
        matrices.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        matrices.mulPose(Axis.XP.rotationDegrees(state.pitch));
        // Copied into locals so the geometry lambdas capture plain values rather than the state
        // object.
        final int variant = state.variant;
        final int light = state.lightCoords;
        final boolean boosting = state.boosting;
        queue.submitCustomGeometry(matrices, RenderTypes.entityCutoutNoCull(WHITE), (pose, solid) -> {
            for (final MissileVisualMesh_neoforge.Face_neoforge face : MissileVisualMesh_neoforge.SOLID) {
                draw(solid, pose, face, MissileVisualMesh_neoforge.color(face.material(), variant), light);
            }
        });
        // Exhaust chamber and plume are drawn full-bright; the plume only while boosting.
        queue.submitCustomGeometry(matrices, RenderTypes.entityTranslucentEmissive(WHITE), (pose, glow) -> {
            for (final MissileVisualMesh_neoforge.Face_neoforge face : MissileVisualMesh_neoforge.CHAMBER) {
                // The chamber takes a brighter colour while boosting and a darker one otherwise.
                draw(glow, pose, face, boosting ? 0xFFD9A368 : 0xFF805130, 0x00F000F0);
            }
            if (boosting) {
                for (final MissileVisualMesh_neoforge.Face_neoforge face : MissileVisualMesh_neoforge.PLUME) {
                    draw(glow, pose, face, 0x68D8B184, 0x00F000F0);
                }
            }
        });
        // Popped before the base submit, so that call sees the pose without the missile's offset
        // and rotation.
        matrices.popPose();
        super.submit(state, matrices, queue, camera);
    }

    /**
     * Emits one quad: the face's twelve floats are read as four x, y, z corners in order, each
     * with the face's single normal and a fixed UV.
     */
    private static void draw(final VertexConsumer out, final PoseStack.Pose pose, final MissileVisualMesh_neoforge.Face_neoforge face, final int color, final int light) {
        final float[] p = face.xyz();
        for (int i = 0; i < 12; i += 3) {
            out.addVertex(pose.pose(), p[i], p[i + 1], p[i + 2])
                    .setColor(color)
                    .setUv(0.5F, 0.5F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, face.nx(), face.ny(), face.nz());
        }
    }
}
