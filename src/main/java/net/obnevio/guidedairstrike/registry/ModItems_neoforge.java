/*
 * Declares the same four tablet items through a deferred register and lists them in the combat
 * creative tab. The item constructors run later, when the register attached to the mod bus fills
 * the item registry. Because of that, register(modBus) must be called while the mod is being set
 * up, and get() on a holder works only after registration has run.
 */
package net.obnevio.guidedairstrike.registry;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.obnevio.guidedairstrike.entity.MissileWarhead_neoforge;
import net.obnevio.guidedairstrike.item.PredatorTabletItem_neoforge;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems_neoforge {
    private ModItems_neoforge() {}
    /**
     * Must stay above the holder fields: static initializers run top to bottom, and each holder
     * field calls ITEMS.register during initialization.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "guided_airstrike");

    public static final DeferredHolder<Item, Item> PREDATOR_TABLET = ITEMS.register("predator_tablet", () -> new PredatorTabletItem_neoforge(properties("predator_tablet"), MissileWarhead_neoforge.STANDARD, false, 160));
    public static final DeferredHolder<Item, Item> HIGH_YIELD_PREDATOR_TABLET = ITEMS.register("high_yield_predator_tablet", () -> new PredatorTabletItem_neoforge(properties("high_yield_predator_tablet"), MissileWarhead_neoforge.HIGH_YIELD, false, 260));
    public static final DeferredHolder<Item, Item> CLEAN_PREDATOR_TABLET = ITEMS.register("clean_predator_tablet", () -> new PredatorTabletItem_neoforge(properties("clean_predator_tablet"), MissileWarhead_neoforge.CLEAN, false, 130));
    public static final DeferredHolder<Item, Item> DEBUG_PREDATOR_TABLET = ITEMS.register("debug_predator_tablet", () -> new PredatorTabletItem_neoforge(properties("debug_predator_tablet"), MissileWarhead_neoforge.STANDARD, true, 0));

    /**
     * The id passed here has to name the same item as the matching ITEMS.register call, so each
     * item name appears twice and both copies must agree.
     */
    private static Item.Properties properties(String id) {
        return new Item.Properties().stacksTo(1).setId(ResourceKey.create(Registries.ITEM, GuidedAirstrikeMod_neoforge.id(id)));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModItems_neoforge::addCreativeItems);
    }

    private static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so this check keeps the tablets out of every tab but
        // combat; the debug tablet additionally needs the config flag to be on.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(PREDATOR_TABLET.get());
            event.accept(HIGH_YIELD_PREDATOR_TABLET.get());
            event.accept(CLEAN_PREDATOR_TABLET.get());
            if (PredatorConfig_neoforge.get().showDebugItemInCreativeTab()) event.accept(DEBUG_PREDATOR_TABLET.get());
        }
    }
}
