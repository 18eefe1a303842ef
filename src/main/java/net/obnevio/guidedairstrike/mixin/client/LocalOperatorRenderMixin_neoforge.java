/*
 * Counterpart of LocalOperatorRenderMixin using the NeoForge names. At the end of
 * LevelRenderer.extractVisibleEntities, it appends the local player's extracted render state to
 * levelRenderState.entityRenderStates, so the player appears while the view is on the missile.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LocalOperatorRenderMixin_neoforge {
	@Inject(
		method = "extractVisibleEntities",
		at = @At("TAIL")
	)
	private void predator$includeOperator(Camera camera, Frustum frustum, DeltaTracker deltaTracker, LevelRenderState levelRenderState, CallbackInfo ci) {
		Minecraft client = Minecraft.getInstance();
		LocalPlayer player = client.player;
		if (!GuidanceClientController_neoforge.hasGuidanceView() || client.level == null || player == null) {
			return;
		}
		// The id must resolve to a GuidedMissileEntity_neoforge in the client level, so an id that
		// resolves to nothing or to another type adds nothing. The frustum test skips extracting a
		// player who is outside the view.
		if (!(client.level.getEntity(GuidanceClientController_neoforge.getActiveEntityId()) instanceof GuidedMissileEntity_neoforge) ||
			!frustum.isVisible(player.getBoundingBox())) {
			return;
		}

		// A linear scan for an AvatarRenderState with the player's id prevents a duplicate entry
		// when the player was already extracted.
		for (EntityRenderState entityRenderState : levelRenderState.entityRenderStates) {
			if (entityRenderState instanceof AvatarRenderState avatar && avatar.id == player.getId()) {
				return;
			}
		}
		// The entity is extracted with the frame's getGameTimeDeltaPartialTick(false), the same
		// partial tick used for the rest of the frame.
		levelRenderState.entityRenderStates.add(client.getEntityRenderDispatcher().extractEntity(
			player,
			deltaTracker.getGameTimeDeltaPartialTick(false)
		));
	}
}
