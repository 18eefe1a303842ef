/*
 * Runs after the first-person hands-and-items render state is extracted and records which hand, if
 * any, is using the tablet. It clears that marker first. Only while the player is using a
 * PredatorTabletItem in the used hand does it re-resolve that hand's item model with the FIXED
 * display context and store the hand through LaptopUseRenderState.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.LaptopUseRenderState;
import net.obnevio.guidedairstrike.item.PredatorTabletItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItems.class)
abstract class LaptopExtractMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void predator$extractPose(
            LocalPlayer player, float partialTick, FirstPersonHandsAndItemsRenderState state, CallbackInfo ci) {
        LaptopUseRenderState link = (LaptopUseRenderState) state;
        // Reset on every extraction so a hand recorded on an earlier call does not linger once the
        // tablet is no longer in use.
        link.predator$setLaptopHand(null);
        if (!player.isUsingItem()) {
            return;
        }
        InteractionHand hand = player.getUsedItemHand();
        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        ItemStack stack = mainHand ? state.mainHandItem : state.offHandItem;
        if (!(stack.getItem() instanceof PredatorTabletItem)) {
            return;
        }
        ItemStackRenderState itemState = mainHand ? state.mainHandRenderState : state.offHandRenderState;
        // Cleared before re-resolving so the model data the target method wrote for this hand is
        // replaced, not added to.
        itemState.clear();
        Minecraft.getInstance().getItemModelResolver().updateForLiving(
                itemState, stack, ItemDisplayContext.FIXED, player);
        link.predator$setLaptopHand(hand);
    }
}
