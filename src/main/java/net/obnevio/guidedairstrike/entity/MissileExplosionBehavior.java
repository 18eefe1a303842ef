/*
 * Customises a missile's explosion damage. An entity must first pass the base damage check. The
 * controller's teammates are then spared unless friendly fire is on, and the damage amount is
 * scaled by the config.
 */
package net.obnevio.guidedairstrike.entity;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_3222;
import net.minecraft.class_5362;

/**
 * Spares the controlling player's teammates from the blast unless friendly
 * fire is enabled, and scales entity damage by the configured factor.
 */
public final class MissileExplosionBehavior extends class_5362 {
    private final class_3222 controller;
    private final PredatorConfig config;

    public MissileExplosionBehavior(class_3222 controller, PredatorConfig config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public boolean method_55504(class_1927 explosion, class_1297 entity) {
        if (!super.method_55504(explosion, entity)) {
            return false;
        }
        // The controller itself is never shielded, and with no controller every entity that passes
        // the base check is hit.
        return config.friendlyFire() || controller == null || entity == controller
                || !controller.method_5722(entity);
    }

    @Override
    public float method_55115(class_1927 explosion, class_1297 entity, float exposure) {
        // Scaling applies to the base damage, which is already computed from the entity's
        // exposure.
        return config.scaleEntityDamage(super.method_55115(explosion, entity, exposure));
    }
}
