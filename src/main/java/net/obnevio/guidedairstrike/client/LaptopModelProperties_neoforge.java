/*
 * Registers an "opening" item property on the four predator tablet items. Item models can read it,
 * and its value rises from 0 to 1 as the player keeps using that stack.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.registry.ModItems_neoforge;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class LaptopModelProperties_neoforge {
    private LaptopModelProperties_neoforge() {
    }

    public static void register() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("guided_airstrike", "opening");
        for (Item item : new Item[]{ModItems_neoforge.PREDATOR_TABLET.get(),
            ModItems_neoforge.HIGH_YIELD_PREDATOR_TABLET.get(), ModItems_neoforge.CLEAN_PREDATOR_TABLET.get(),
            ModItems_neoforge.DEBUG_PREDATOR_TABLET.get()}) {
            // Lid opens over the first 12 ticks of use.
            ItemProperties.register(item, id, (stack, level, user, seed) -> {
                // Returns 0 when there is no user, when nothing is being used, or when the item in
                // use is a different stack object, so a second copy of the tablet elsewhere stays
                // closed.
                if (user == null || !user.isUsingItem() || user.getUseItem() != stack) {
                    return 0F;
                }
                // Example: 6 ticks of use gives 6 / 12 = 0.5, and from 12 ticks on the value stays
                // clamped at 1.
                return Math.min(1F, user.getTicksUsingItem() / 12F);
            });
        }
    }
}
