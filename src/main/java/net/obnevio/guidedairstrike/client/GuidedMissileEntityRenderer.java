/*
 * Draws the guided missile as a coloured mesh rotated by its yaw and pitch, plus a chamber layer
 * and, while boosting, a plume layer. `method_62354` copies yaw, pitch, warhead ordinal and boost
 * flag from the entity into a `VisualState`. `method_3936` then draws from that state alone.
 * `method_3933` leaves out the missile that `GuidanceClientController` is currently steering.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

public final class GuidedMissileEntityRenderer
        extends class_897<GuidedMissileEntity, GuidedMissileEntityRenderer.VisualState> {
    /**
     * One texture serves both layers; each face's colour comes from the per-vertex colour passed
     * to `draw`.
     */
    private static final class_2960 WHITE = GuidedAirstrikeMod.id("textures/misc/geometry_albedo.png");

    public GuidedMissileEntityRenderer(class_5617.class_5618 context) {
        super(context);
        field_4673 = 0.16F;
    }

    @Override
    public boolean method_3933(
            final GuidedMissileEntity missile,
            final class_4604 frustum,
            final double x,
            final double y,
            final double z
    ) {
        // The steered missile's id matches `getActiveEntityId` while a guidance view is on, so
        // this returns false for it. Every other missile falls through to the superclass check.
        return (!GuidanceClientController.hasGuidanceView()
                || missile.method_5628() != GuidanceClientController.getActiveEntityId())
                && super.method_3933(missile, frustum, x, y, z);
    }

    public static final class VisualState extends class_10017 {
        float yaw;
        float pitch;
        int variant;
        boolean boosting;
    }

    @Override
    public VisualState method_55269() {
        return new VisualState();
    }

    @Override
    public void method_62354(
            final GuidedMissileEntity missile,
            final VisualState state,
            final float delta
    ) {
        super.method_62354(missile, state, delta);
        state.yaw = missile.method_36454();
        state.pitch = missile.method_36455();
        // The warhead ordinal selects colours through `MissileVisualMesh.color` together with each
        // face's material.
        state.variant = missile.getWarhead().ordinal();
        state.boosting = missile.isBoosting();
    }

    @Override
    public void method_3936(
            final VisualState state,
            final class_4587 matrices,
            final class_11659 queue,
            final class_12075 camera
    ) {
        matrices.method_22903();
        matrices.method_22904(0.0D, 0.15D, 0.0D);
        // Yaw is negated before rotating, while pitch is applied as is.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-state.yaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(state.pitch));
        final int variant = state.variant;
        final int light = state.field_61820;
        final boolean boosting = state.boosting;
        queue.method_73483(matrices, class_12249.method_75994(WHITE), (pose, solid) -> {
            for (final MissileVisualMesh.Face face : MissileVisualMesh.SOLID) {
                draw(solid, pose, face, MissileVisualMesh.color(face.material(), variant), light);
            }
        });
        // Chamber and plume are drawn at full brightness.
        queue.method_73483(matrices, class_12249.method_76002(WHITE), (pose, glow) -> {
            for (final MissileVisualMesh.Face face : MissileVisualMesh.CHAMBER) {
                // The chamber colour switches with the boost flag captured in the state.
                draw(glow, pose, face, boosting ? 0xFFD9_A368 : 0xFF80_5130, 15728880);
            }
            // The plume faces are emitted only while the captured state says the missile is
            // boosting.
            if (boosting) {
                for (final MissileVisualMesh.Face face : MissileVisualMesh.PLUME) {
                    draw(glow, pose, face, 0x68D8_B184, 15728880);
                }
            }
        });
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }

    private static void draw(
            final class_4588 out,
            final class_4587.class_4665 pose,
            final MissileVisualMesh.Face face,
            final int color,
            final int light
    ) {
        final float[] p = face.xyz();
        // Each face holds four vertices as 12 floats in x, y, z triples, all sharing the face's
        // colour, light and normal.
        for (int i = 0; i < 12; i += 3) {
            out.method_22918(pose.method_23761(), p[i], p[i + 1], p[i + 2])
                    .method_39415(color).method_22913(0.5F, 0.5F)
                    .method_22922(class_4608.field_21444).method_60803(light)
                    .method_60831(pose, face.nx(), face.ny(), face.nz());
        }
    }
}
