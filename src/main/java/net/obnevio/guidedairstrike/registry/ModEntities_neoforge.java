/*
 * Declares the guided missile entity type in a deferred register for the guided_airstrike
 * namespace and hooks that register into the mod event bus. GUIDED_MISSILE resolves only after
 * register(modBus) has run and the registry events have fired.
 */
package net.obnevio.guidedairstrike.registry;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities_neoforge {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "guided_airstrike");

    /**
     * Gives the missile a 0.35 by 0.35 hitbox and a wide client tracking range. An update interval
     * of 1 means clients receive the missile's movement every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GuidedMissileEntity_neoforge>> GUIDED_MISSILE =
            ENTITIES.register("guided_missile", () -> EntityType.Builder
                    .of(GuidedMissileEntity_neoforge::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F)
                    .clientTrackingRange(768)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, GuidedAirstrikeMod_neoforge.id("guided_missile"))));

    private ModEntities_neoforge() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
