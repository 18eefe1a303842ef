/*
 * Changes first-person held-item rendering in two cases. While a guidance view or impact feedback
 * is showing, nothing is drawn for either hand. While the player is using a
 * PredatorTabletItem_neoforge in the hand being drawn, the arm is left out and only the item is
 * drawn, shifted down and forward, in the FIXED display context.
 */
package net.obnevio.guidedairstrike.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.obnevio.guidedairstrike.item.PredatorTabletItem_neoforge;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class LaptopHandMixin_neoforge {
	/**
	 * Shadows the renderer's own item draw, which is called below to draw the tablet without the
	 * arm.
	 */
	@Shadow
	public abstract void renderItem(LivingEntity livingEntity, ItemStack itemStack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight);
	@Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
	private void predator$laptopUse(AbstractClientPlayer player, float tickProgress, float pitch, InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, CallbackInfo ci) {
		if (GuidanceClientController_neoforge.hasGuidanceView() || GuidanceClientController_neoforge.hasImpactFeedback()) { ci.cancel(); return; }
		// Comparing against the used hand means only the hand holding the tablet in use is
		// replaced, and the other hand still renders normally.
		if (!(stack.getItem() instanceof PredatorTabletItem_neoforge) || !player.isUsingItem() || player.getUsedItemHand() != hand) return;
		// The push and pop around the translate keep the offset from leaking into later draws that
		// share this pose stack.
		poseStack.pushPose();
		// Moves the item 0.43 down and 0.85 away from the camera.
		poseStack.translate(0.0, -0.43, -0.85);
		renderItem(player, stack, ItemDisplayContext.FIXED, poseStack, nodeCollector, packedLight);
		poseStack.popPose();
		ci.cancel();
	}
}
