/*
 * Decides whether an entity counts as a visible sensor target during guidance view. It accepts
 * only living enemies or players other than the local player that are alive, not invisible to it
 * and not allied with it. The target must also be within 180 blocks of the camera, with no block
 * collider blocking the ray to it.
 */
package net.obnevio.guidedairstrike.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SensorTargets_neoforge {
    private SensorTargets_neoforge() {}

    public static boolean visible(Entity entity) {
        if (!GuidanceClientController_neoforge.hasGuidanceView()
                || !(entity instanceof LivingEntity living)) return false;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || living == minecraft.player
                || !living.isAlive() || !(living instanceof Enemy || living instanceof Player)
                || living.isInvisibleTo(minecraft.player) || minecraft.player.isAlliedTo(living)) {
            return false;
        }
        Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        // The aim point is 65% up the bounding box, so a 1.8-block-tall body is sampled 1.17
        // blocks above its feet.
        Vec3 target = living.position().add(0.0, living.getBbHeight() * 0.65D, 0.0);
        if (camera.distanceToSqr(target) > 180.0D * 180.0D) return false;
        // Fluids are ignored and only block collision shapes block the ray.
        HitResult block = minecraft.level.clip(new ClipContext(camera, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player));
        // The 0.3 slack is in squared units. For a target 10 blocks away (100) and a hit at 9.99
        // blocks (99.80), the sum 100.10 is at least 100, so a hit just at the body still counts
        // as visible.
        return block.getType() == HitResult.Type.MISS
                || camera.distanceToSqr(block.getLocation()) + 0.3D >= camera.distanceToSqr(target);
    }
}
