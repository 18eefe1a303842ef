/*
 * After class_761.method_72917 has filled levelRenderState.field_61735, this appends the local
 * player's render state while the guidance view is active, so the player can be drawn in the
 * missile view. It requires a level and a player. The controller's active entity id must resolve
 * to a GuidedMissileEntity, and the player's bounding box must be inside the frustum.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_11658;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class LocalOperatorRenderMixin {
	@Inject(
		method = "method_72917",
		at = @At("TAIL")
	)
	private void predator$includeOperator(class_4184 readyCamera, class_4604 frustum, class_9779 deltaTracker, class_11658 levelRenderState, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (!GuidanceClientController.hasGuidanceView() || client.field_1687 == null || player == null) {
			return;
		}
		if (!(client.field_1687.method_8469(GuidanceClientController.getActiveEntityId()) instanceof GuidedMissileEntity) || !frustum.method_23093(player.method_5829())) {
			return;
		}

		// If a class_10055 state already carries the player's id, nothing is added, so the player
		// is never listed twice.
		for (class_10017 entityRenderState : levelRenderState.field_61735) {
			if (entityRenderState instanceof class_10055 avatar && avatar.field_53528 == player.method_5628()) {
				return;
			}
		}
		levelRenderState.field_61735.add(client.method_1561().method_72977(
			player,
			deltaTracker.method_60637(false)
		));
	}
}
