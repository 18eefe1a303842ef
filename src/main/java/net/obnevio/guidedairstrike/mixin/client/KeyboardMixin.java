/*
 * Gives GuidanceClientController the first look at each call to class_309.method_1466 by passing
 * the window, event and action to handleGuidanceKey. A true result cancels the handler so guidance
 * consumes the key. A false result lets normal handling continue.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.minecraft.class_11908;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void predator$remoteKey(long window, int action, class_11908 event, CallbackInfo ci) {
        if (GuidanceClientController.handleGuidanceKey(window, event, action)) {
            ci.cancel();
        }
    }
}
