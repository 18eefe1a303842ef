/*
 * Runs after class_4184.method_19321 finishes. While GuidanceClientController reports a guidance
 * camera, it overwrites the position, then the yaw and pitch, with values the controller computes
 * for the current tickDelta. Because it injects at TAIL, anything method_19321 derived from the
 * focused entity is replaced.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow protected abstract void method_19322(class_243 position);
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void guidedAirstrike$useSmoothedMissilePosition(
        class_1937 level,
        class_1297 focusedEntity,
        boolean thirdPerson,
        boolean inverseView,
        float tickDelta,
        CallbackInfo ci
    ) {
        if (GuidanceClientController.hasGuidanceCamera()) {
            // All three values come from the same tickDelta, so position and rotation describe the
            // same interpolated instant.
            method_19322(GuidanceClientController.getGuidanceCameraPosition(tickDelta));
            method_19325(
                GuidanceClientController.getGuidanceCameraYaw(tickDelta),
                GuidanceClientController.getGuidanceCameraPitch(tickDelta)
            );
        }
    }
}
