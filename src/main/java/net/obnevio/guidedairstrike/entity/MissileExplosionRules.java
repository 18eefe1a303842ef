/*
 * Filters a guided missile's blast when friendly fire is off in PredatorConfig and the missile's
 * owner is a server player. Entities that pass the owner's func_184191_r check are removed from
 * the explosion's affected list.
 */
package net.obnevio.guidedairstrike.entity;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "guided_airstrike")
public final class MissileExplosionRules {
    /**
     * Static holder for the event handler, never instantiated.
     */
    private MissileExplosionRules() {
    }

    @SubscribeEvent
    public static void protectTeams(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().getExploder() instanceof GuidedMissileEntity)) return;
        GuidedMissileEntity missile = (GuidedMissileEntity) event.getExplosion().getExploder();
        PredatorConfig config = PredatorConfig.get();
        Entity owner = missile.func_234616_v_();
        // A missing or non-player owner leaves the blast unfiltered.
        if (config.friendlyFire() || !(owner instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity controller = (ServerPlayerEntity) owner;
        // The controller itself stays in the list, so the blast can still reach its pilot.
        event.getAffectedEntities().removeIf(entity ->
                entity != controller && controller.func_184191_r(entity));
    }
}
