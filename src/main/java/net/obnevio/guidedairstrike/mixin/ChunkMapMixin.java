/*
 * Redirects three lookups inside class_3898 so that a player with an active guided missile is
 * treated as if they were where the missile is. Two redirects replace the entity passed to
 * class_4076.method_42614 with the missile, through guidedAirstrike$getViewedSection. The third
 * replaces the player's method_31476 result with the missile's. Non-player entities, and players
 * without an active missile, get the unchanged result.
 */
package net.obnevio.guidedairstrike.mixin;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_1923;
import net.minecraft.class_3222;
import net.minecraft.class_3898;
import net.minecraft.class_4076;
import net.minecraft.class_5568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3898.class)
public abstract class ChunkMapMixin {
    @Redirect(
        method = "method_18713",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4076;method_42614(Lnet/minecraft/class_5568;)Lnet/minecraft/class_4076;")
    )
    private class_4076 guidedAirstrike$useGuidanceSectionForMove(class_5568 entity) {
        return guidedAirstrike$getViewedSection(entity);
    }

    @Redirect(
        method = "method_20726",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4076;method_42614(Lnet/minecraft/class_5568;)Lnet/minecraft/class_4076;")
    )
    private class_4076 guidedAirstrike$useGuidanceSectionForTracking(class_5568 entity) {
        return guidedAirstrike$getViewedSection(entity);
    }

    @Redirect(
        method = "method_17241(Lnet/minecraft/class_3222;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_31476()Lnet/minecraft/class_1923;")
    )
    private class_1923 guidedAirstrike$useGuidanceChunkForTracking(class_3222 player) {
        GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(player);
        // A null from getActiveMissile means no missile is being guided, so the player's own value
        // is returned as the target method expects.
        return missile == null ? player.method_31476() : missile.method_31476();
    }

    /**
     * Only a class_3222 is checked for a missile. Any other entity, or a player for whom
     * getActiveMissile returns null, falls through to method_42614 on the entity itself.
     */
    private static class_4076 guidedAirstrike$getViewedSection(class_5568 entity) {
        if (entity instanceof class_3222 player) {
            GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(player);
            if (missile != null) {
                return class_4076.method_42614(missile);
            }
        }
        return class_4076.method_42614(entity);
    }
}
