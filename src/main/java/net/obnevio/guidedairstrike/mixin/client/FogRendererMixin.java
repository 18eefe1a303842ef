/*
 * Widens the fog distances passed to class_758.method_71110 during method_3211 while the guidance
 * view is active. It reads the camera position and finds the class_2902 heightmap surface in that
 * column. It then raises arguments 5 and 6 to minimums that grow with the camera's height above
 * that surface.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_758.class)
public abstract class FogRendererMixin {
    @ModifyArgs(
        method = "method_3211",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V"
        )
    )
    private void predator$sensorDistance(Args args) {
        class_310 client = class_310.method_1551();
        class_4184 camera = client.field_1773.method_19418();
        // The arguments are left untouched outside the guidance view, when no level is loaded, or
        // when the camera's method_19334 result is not class_5636.field_27888.
        if (
            !GuidanceClientController.hasGuidanceView() ||
            client.field_1687 == null ||
            camera.method_19334() != class_5636.field_27888
        ) {
            return;
        }

        // Push the fog out past the terrain below the camera
        class_243 cameraPosition = camera.method_71156();
        int surfaceY = client.field_1687.method_8624(
            class_2902.class_2903.field_13202,
            (int) Math.floor(cameraPosition.field_1352),
            (int) Math.floor(cameraPosition.field_1350)
        );
        float altitude = (float) Math.max(0.0, cameraPosition.field_1351 - surfaceY);
        // Example: a camera 250 blocks above the surface gives a start of max(320, 350) = 350 and
        // an end of max(512, 478) = 512. At 500 blocks, the start is 600 and the end is 728.
        float startDistance = Math.max(320.0F, altitude + 100.0F);
        // Math.max keeps the incoming values when they are already larger, so fog is only ever
        // pushed farther out, never pulled in.
        args.set(5, Math.max(args.<Float>get(5), startDistance));
        args.set(6, Math.max(args.<Float>get(6), Math.max(512.0F, startDistance + 128.0F)));
    }
}
