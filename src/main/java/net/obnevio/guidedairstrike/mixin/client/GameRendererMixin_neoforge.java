/*
 * Hooks the game renderer so that, while the guidance controller reports a guidance view, the
 * first-person hand and both camera bob effects (walking and damage) are skipped by cancelling
 * those methods at their start. After every level render it runs the feed's render step, and it
 * closes the feed at the start of each resize.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GrayscaleFeed_neoforge;
import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin_neoforge {
	@Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
	private void predator$hideHand(CallbackInfo ci) {
		if (GuidanceClientController_neoforge.hasGuidanceView()) ci.cancel();
	}
	@Inject(method = "renderLevel", at = @At("TAIL"))
	private void predator$gradeFeed(CallbackInfo ci) {
		GrayscaleFeed_neoforge.render();
	}
	@Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
	private void predator$noOperatorBob(CallbackInfo ci) {
		if (GuidanceClientController_neoforge.hasGuidanceView()) ci.cancel();
	}
	@Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
	private void predator$noOperatorHurt(CallbackInfo ci) {
		if (GuidanceClientController_neoforge.hasGuidanceView()) ci.cancel();
	}
	/**
	 * Runs at HEAD, so the feed is closed before the renderer handles the new window size.
	 */
	@Inject(method = "resize", at = @At("HEAD"))
	private void predator$resize(CallbackInfo ci) {
		GrayscaleFeed_neoforge.close();
	}
}
