/*
 * Gives the first-person hands-and-items render state a hand field and exposes it through
 * LaptopUseRenderState, which the extract mixins set through a cast.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.LaptopUseRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(FirstPersonHandsAndItemsRenderState.class)
abstract class LaptopUseRenderStateMixin implements LaptopUseRenderState {
    /**
     * Null means no hand is currently marked as using the tablet.
     */
    @Unique
    private InteractionHand predator$laptop;

    @Override
    public InteractionHand predator$laptopHand() {
        return predator$laptop;
    }

    @Override
    public void predator$setLaptopHand(InteractionHand hand) {
        this.predator$laptop = hand;
    }
}
