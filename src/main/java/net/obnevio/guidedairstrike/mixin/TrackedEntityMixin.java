/*
 * Redirects the player-position read in method_18736 of the nested class_3898$class_3208. A player
 * steering a guided missile is then measured from the missile's method_73189 position instead of
 * their own. With no active missile, the player's own position is used unchanged, which keeps it
 * consistent with the chunk-side substitution in ChunkMapMixin.
 */
package net.obnevio.guidedairstrike.mixin;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net/minecraft/class_3898$class_3208")
public abstract class TrackedEntityMixin {
    @Redirect(
        method = "method_18736(Lnet/minecraft/class_3222;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_73189()Lnet/minecraft/class_243;")
    )
    private class_243 guidedAirstrike$trackFromGuidanceView(class_3222 player) {
        GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(player);
        return missile == null ? player.method_73189() : missile.method_73189();
    }
}
