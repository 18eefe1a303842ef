/*
 * Registers four tablet items and adds them to a creative tab through an entries listener; each
 * item pairs a warhead with a debug flag and a charge value. The items are created and registered
 * while the class's static fields initialize, in declaration order. Calling register() afterwards
 * only hooks up the tab listener, and because it is a static method, that call is also what first
 * initializes the class.
 */
package net.obnevio.guidedairstrike.registry;

import java.util.function.Supplier;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.item.PredatorTabletItem;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
    private ModItems() {}
    public static final Supplier<class_1792> PREDATOR_TABLET = register("predator_tablet", MissileWarhead.STANDARD, false, 160);
    public static final Supplier<class_1792> HIGH_YIELD_PREDATOR_TABLET = register("high_yield_predator_tablet", MissileWarhead.HIGH_YIELD, false, 260);
    public static final Supplier<class_1792> CLEAN_PREDATOR_TABLET = register("clean_predator_tablet", MissileWarhead.CLEAN, false, 130);
    public static final Supplier<class_1792> DEBUG_PREDATOR_TABLET = register("debug_predator_tablet", MissileWarhead.STANDARD, true, 0);

    /**
     * Uses name both as the registry id and as the item's resource key, so the two always agree.
     * The returned supplier just hands back the item that was already registered.
     */
    private static Supplier<class_1792> register(String name, MissileWarhead warhead, boolean debug, int charge) {
        class_1792 item = class_2378.method_10230(class_7923.field_41178, GuidedAirstrikeMod.id(name), new PredatorTabletItem(new class_1792.class_1793().method_7889(1).method_63686(class_5321.method_29179(class_7924.field_41197, GuidedAirstrikeMod.id(name))), warhead, debug, charge));
        return () -> item;
    }

    public static void register() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
            entries.method_45421(PREDATOR_TABLET.get());
            entries.method_45421(HIGH_YIELD_PREDATOR_TABLET.get());
            entries.method_45421(CLEAN_PREDATOR_TABLET.get());
            // The config is read each time the listener builds the tab entries, so the debug
            // tablet is listed only when the setting is on at that moment.
            if (PredatorConfig.get().showDebugItemInCreativeTab()) entries.method_45421(DEBUG_PREDATOR_TABLET.get());
        });
    }
}
