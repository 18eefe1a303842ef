/*
 * Decides which entities a missile explosion hurts and how hard, layering the config's
 * friendly-fire rule and damage scaling over the vanilla explosion calculator.
 */
package net.obnevio.guidedairstrike.entity;

import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;

/** Applies the friendly-fire setting and the configured damage scale to missile explosions. */
public final class MissileExplosionBehavior_neoforge extends ExplosionDamageCalculator {
    private final ServerPlayer controller;
    private final PredatorConfig_neoforge config;

    public MissileExplosionBehavior_neoforge(ServerPlayer controller, PredatorConfig_neoforge config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        // Vanilla's check must pass first; then allies are spared unless friendly fire is on,
        // while a null controller or the controller itself is never spared.
        return super.shouldDamageEntity(explosion, entity)
                && (config.friendlyFire() || controller == null || entity == controller || !controller.isAlliedTo(entity));
    }

    @Override
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        // Scaling applies to the damage vanilla already computed.
        return config.scaleEntityDamage(super.getEntityDamageAmount(explosion, entity));
    }
}
