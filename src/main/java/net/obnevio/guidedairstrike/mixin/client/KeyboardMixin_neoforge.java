/*
 * Gives the guidance controller the first look at every raw key event, and skips the vanilla key
 * handling whenever handleGuidanceKey returns true.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardMixin_neoforge {
	@Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
	private void predator$remoteKey(long window, int action, KeyEvent input, CallbackInfo ci) {
		// The raw window handle and action code are passed through so the controller can tell
		// presses from releases.
		if (GuidanceClientController_neoforge.handleGuidanceKey(window, input, action)) ci.cancel();
	}
}
