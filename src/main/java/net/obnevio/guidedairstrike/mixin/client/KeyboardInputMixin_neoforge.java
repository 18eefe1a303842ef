/*
 * While the controller reports active guiding, replaces each keyboard input tick with an idle
 * state so the operator's own body stays still.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin_neoforge extends ClientInput {
	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void predator$freezeOperatorInput(CallbackInfo ci) {
		if (!GuidanceClientController_neoforge.isGuiding()) return;
		// Both fields are cleared before cancelling, because a cancelled tick would otherwise
		// leave the last movement and key state in place and keep the player moving.
		moveVector = Vec2.ZERO;
		keyPresses = Input.EMPTY;
		ci.cancel();
	}
}
