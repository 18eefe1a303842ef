/*
 * Lets a render state store and return the hand used for the laptop.
 */
package net.obnevio.guidedairstrike.client;

import net.minecraft.world.InteractionHand;

public interface LaptopUseRenderState {
    InteractionHand predator$laptopHand();

    void predator$setLaptopHand(InteractionHand hand);
}
