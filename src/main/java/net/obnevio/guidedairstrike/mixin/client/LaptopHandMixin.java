/*
 * Takes over class_759.method_3228 at its start. While the guidance view or impact feedback is
 * active, nothing is drawn for that hand. Otherwise, if the stack holds a PredatorTabletItem and
 * the player is using it with this very hand, the stack is drawn through method_3233 with
 * class_811.field_4319 at a fixed offset, and the target body is skipped. Any other stack or hand
 * falls through unchanged.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.item.PredatorTabletItem;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class LaptopHandMixin {
    @Shadow
    public abstract void method_3233(class_1309 holder, class_1799 stack, class_811 context, class_4587 pose, class_11659 collector, int seed);

    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void predator$laptopUse(
        class_742 player, float partialTick, float pitch, class_1268 hand, float swingProgress, class_1799 stack,
        float equipProgress, class_4587 pose, class_11659 nodeCollector, int lightCoords, CallbackInfo ci
    ) {
        if (GuidanceClientController.hasGuidanceView() || GuidanceClientController.hasImpactFeedback()) {
            ci.cancel();
            return;
        }
        if (stack.method_7909() instanceof PredatorTabletItem && player.method_6115() && player.method_6058() == hand) {
            // method_22903 and method_22909 bracket the method_22904 offset (0, -0.43, -0.85), so
            // the translation applies only to this single draw and not to later users of the same
            // pose.
            pose.method_22903();
            pose.method_22904(0.0, -0.43, -0.85);
            method_3233(player, stack, class_811.field_4319, pose, nodeCollector, lightCoords);
            pose.method_22909();
            ci.cancel();
        }
    }
}
