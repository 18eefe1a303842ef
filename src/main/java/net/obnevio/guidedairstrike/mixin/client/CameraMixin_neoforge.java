/*
 * Counterpart of CameraMixin using the NeoForge names. After Camera.setup completes, it replaces
 * the camera position with GuidanceClientController_neoforge's position for that frame's
 * tickDelta, but only when a guidance camera exists.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin_neoforge {
    @Shadow protected abstract void setPosition(Vec3 position);

    @Inject(method = "setup", at = @At("TAIL"))
    private void guidedAirstrike$useSmoothedMissilePosition(
        Level level,
        Entity focusedEntity,
        boolean thirdPerson,
        boolean inverseView,
        float tickDelta,
        CallbackInfo ci
    ) {
        if (GuidanceClientController_neoforge.hasGuidanceCamera()) {
            // Only the position is overridden here. Yaw and pitch stay as setup derived them,
            // unlike CameraMixin, which also sets the rotation.
            setPosition(GuidanceClientController_neoforge.getGuidanceCameraPosition(tickDelta));
        }
    }
}
