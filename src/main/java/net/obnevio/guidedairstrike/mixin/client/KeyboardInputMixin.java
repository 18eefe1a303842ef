/*
 * While GuidanceClientController.isGuiding is true, this replaces the whole method_3129 update of
 * class_743. The inherited fields are set to fixed values and the target body is cancelled.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class KeyboardInputMixin extends class_744 {
    @Inject(method = "method_3129", at = @At("HEAD"), cancellable = true)
    private void predator$freezeOperatorInput(CallbackInfo ci) {
        if (!GuidanceClientController.isGuiding()) {
            return;
        }

        // The fields are written before cancelling because the cancelled body is what would
        // refresh them. Without this they would keep whatever values they held before guidance
        // began.
        field_54155 = class_10185.field_54098;
        field_55868 = class_241.field_1340;
        ci.cancel();
    }
}
