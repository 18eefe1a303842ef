/*
 * Attaches to each of four tablet items a float function under the mod's "opening" id, and that
 * value tracks how long the holder has been using that exact stack, from 0 to 1.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.registry.ModItems;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_5272;

public final class LaptopModelProperties {
    private LaptopModelProperties() {
    }

    public static void register() {
        class_2960 id = class_2960.method_60655(GuidedAirstrikeMod.MOD_ID, "opening");
        for (var item : new class_1792[]{ModItems.PREDATOR_TABLET.get(),
            ModItems.HIGH_YIELD_PREDATOR_TABLET.get(), ModItems.CLEAN_PREDATOR_TABLET.get(), ModItems.DEBUG_PREDATOR_TABLET.get()}) {
            // Lid opens over the first 12 ticks of use.
            class_5272.method_27879(item, id, (stack, level, user, seed) -> {
                // A null user, a false method_6115, or a method_6030 that is a different stack
                // object all give 0, so only the exact stack in use gets a nonzero value.
                if (user == null || !user.method_6115() || user.method_6030() != stack) {
                    return 0F;
                }
                // Example: method_6048 of 6 gives 6 / 12 = 0.5, and any value of 12 or more is
                // clamped to 1.
                return Math.min(1F, user.method_6048() / 12F);
            });
        }
    }
}
