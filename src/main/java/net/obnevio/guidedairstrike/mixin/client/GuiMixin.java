/*
 * Hooks class_329.method_1753 at both ends so that ThermalGuidanceOverlay.render is drawn at one
 * point per call. While guiding, the HEAD injection draws the overlay and then cancels, so none of
 * the normal body runs. Otherwise the body runs and the TAIL injection draws the overlay on top of
 * it.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.client.ThermalGuidanceOverlay;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiMixin {
	@Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
	private void predator$guidanceHud(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
		if (GuidanceClientController.hasGuidanceView()) {
			ThermalGuidanceOverlay.render(
					graphics,
					graphics.method_51421(),
					graphics.method_51443(),
					deltaTracker.method_60637(false)
			);
			ci.cancel();
		}
	}

	@Inject(method = "method_1753", at = @At("TAIL"))
	private void predator$impactHud(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
		if (!GuidanceClientController.hasGuidanceView()) {
			ThermalGuidanceOverlay.render(
					graphics,
					graphics.method_51421(),
					graphics.method_51443(),
					deltaTracker.method_60637(false)
			);
		}
	}
}
