/*
 * Implements a one-use tablet that spawns a guided missile high above the point the player looks
 * at, once the tablet has been held through an arming period. Using the tablet starts arming only
 * if the server-side launch checks pass, and finishing the hold runs those checks again before
 * launching. A rejected attempt shows a message and applies a short cooldown. Launch picks a
 * target by raycast or terrain height, searches for an unobstructed spawn point on a steep dive
 * line behind the target, then configures and spawns the missile. Unless the tablet is a debug
 * one, it then consumes the item and applies the configured cooldown.
 */
package net.obnevio.guidedairstrike.item;

import java.util.function.Consumer;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.registry.ModEntities;
import net.obnevio.guidedairstrike.registry.ModSounds;
import net.minecraft.class_10712;
import net.minecraft.class_12087;
import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class PredatorTabletItem extends class_1792 {
    /**
     * Arming hold in ticks for normal tablets; debug tablets use 6 instead.
     */
    private static final int ARM_TICKS = 36;
    /**
     * Maximum raycast distance for picking a target, and also the distance of the fallback aim
     * point when nothing is hit.
     */
    private static final double TARGET_RANGE = 160.0D;
    /**
     * Minimum height a spawn point must have above the target; findSafeSpawn gives up when it
     * cannot reach this height.
     */
    private static final double MINIMUM_LAUNCH_CLEARANCE = 48.0D;

    private final MissileWarhead warhead;
    private final boolean debug;
    /**
     * Base cooldown in ticks, scaled through the config after each non-debug launch.
     */
    private final int cooldownTicks;

    public PredatorTabletItem(class_1792.class_1793 properties, MissileWarhead warhead,
            boolean debug, int cooldownTicks) {
        super(properties);
        this.warhead = warhead;
        this.debug = debug;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 user, class_1268 hand) {
        user.method_5998(hand);
        // The server checks launch conditions before arming begins. A rejected player gets the
        // message and the 10-tick cooldown from canLaunch and never starts the hold.
        if (!level.method_8608() && user instanceof class_3222 player && !canLaunch(player, true)) {
            return class_1269.field_5814;
        }
        user.method_6019(hand);
        if (!level.method_8608() && user instanceof class_3222 player) {
            // The arming sound goes only to this player over its own connection, unlike the launch
            // sound, which is played in the world.
            player.field_13987.method_14364(new class_2767(class_6880.method_40223(ModSounds.TABLET_ARM.get()),
                    class_3419.field_15248, player.method_23317(), player.method_23318(),
                    player.method_23321(), 0.55F, 1.0F, player.method_59922().method_43055()));
        }
        return class_1269.field_21466;
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 user) {
        if (!level.method_8608() && user instanceof class_3222 player) {
            // Launch runs only on the server, and it rechecks canLaunch because conditions may
            // have changed during the arming hold.
            launch(level, player, stack);
        }
        // The same stack is returned, since any consumption has already happened inside launch.
        return stack;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return debug ? 6 : ARM_TICKS;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display,
            Consumer<class_2561> tooltip, class_1836 flag) {
        tooltip.accept(class_2561.method_43471("tooltip.guided_airstrike.one_use")
                .method_27692(class_124.field_1080));
        tooltip.accept(class_2561.method_43471("tooltip.guided_airstrike.hold_to_arm")
                .method_27692(class_124.field_1080));
        tooltip.accept(class_2561.method_43469("tooltip.guided_airstrike.range",
                (int) PredatorConfig.get().signalWarningRange(),
                (int) PredatorConfig.get().connectionLossRange(),
                (int) PredatorConfig.get().maximumGuidanceRange()).method_27692(class_124.field_1077));
        tooltip.accept(class_2561.method_43471("tooltip.guided_airstrike.warhead." + warhead.getId())
                .method_27692(class_124.field_1054));
        if (debug) {
            tooltip.accept(class_2561.method_43471("tooltip.guided_airstrike.debug")
                    .method_27692(class_124.field_1075));
        }
    }

    private void launch(class_1937 level, class_3222 player, class_1799 stack) {
        if (!canLaunch(player, true)) {
            return;
        }
        class_243 targetPos = getTargetPos(player);
        GuidedMissileEntity missile = new GuidedMissileEntity(ModEntities.GUIDED_MISSILE.get(), level);
        // The unspawned missile serves as the collision probe for findSafeSpawn, so it must exist
        // before the search. When no spot is found it is discarded and never added to the world.
        class_243 spawnPos = findSafeSpawn(level, player, missile, targetPos);
        if (spawnPos == null) {
            missile.method_31472();
            player.method_7353(class_2561.method_43471("message.guided_airstrike.launch_obstructed"), true);
            return;
        }

        // The normalised direction from spawn to target aims the missile straight at the target.
        // With the spawn above the target the y component is negative, so the pitch comes out
        // positive.
        class_243 direction = targetPos.method_1020(spawnPos).method_1029();
        float yaw = yawFromDirection(direction);
        float pitch = (float) Math.toDegrees(Math.asin(-direction.field_1351));
        missile.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, yaw, pitch);
        // Controller, warhead and insertion target are set before spawning, so the missile is
        // fully configured when it enters the world.
        missile.setController(player);
        missile.setWarhead(warhead);
        missile.setInsertionTarget(targetPos);
        missile.initializeFlight(yaw, pitch);
        // If the world refuses the entity, the launch aborts before guidance starts, with nothing
        // consumed and no cooldown applied.
        if (!level.method_8649(missile)) {
            missile.method_31472();
            player.method_7353(class_2561.method_43471("message.guided_airstrike.launch_failed"), true);
            return;
        }
        missile.sendStartGuidance(player);

        // Debug tablets skip consumption and cooldown; a creative-mode player, or a config that
        // disables consumption, keeps the item.
        if (!debug) {
            PredatorConfig config = PredatorConfig.get();
            if (!player.method_31549().field_7477 && config.consumeMissileItems()) {
                stack.method_7934(1);
            }
            int configuredCooldown = config.scaleCooldown(cooldownTicks);
            // A scaled cooldown of zero or less leaves the item usable again at once.
            if (configuredCooldown > 0) {
                player.method_7357().method_7906(class_7923.field_41178.method_10221(this), configuredCooldown);
            }
        }
        // The launch sound plays at the player's position, not at the missile's spawn point.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.MISSILE_LAUNCH.get(), class_3419.field_15248, 0.95F, 1.0F);
    }

    /**
     * Returns null when the target lies outside the world border, when there are fewer than 48
     * blocks of room under the ceiling, or when every candidate position is blocked.
     */
    private static class_243 findSafeSpawn(class_1937 level, class_3222 player,
            GuidedMissileEntity missile, class_243 target) {
        if (!level.method_8621().method_11952(class_2338.method_49638(target))) {
            return null;
        }
        // Spawn height is capped four blocks under one past the level's reported top height, so a
        // target near the top can run out of room.
        double worldCeiling = level.method_31600() + 1.0D - 4.0D;
        double desiredY = Math.min(worldCeiling, target.field_1351 + PredatorConfig.get().launchHeight());
        // For example, a target 30 blocks below the cap leaves only 30 blocks of clearance, under
        // the 48-block minimum, so the launch is reported as obstructed.
        if (desiredY - target.field_1351 < MINIMUM_LAUNCH_CLEARANCE) {
            return null;
        }

        // backwardX and backwardZ point opposite the player's facing. yawFromDirection maps the
        // direction (-sin yaw, cos yaw) to that same yaw, and this vector is its reverse.
        double yaw = Math.toRadians(player.method_36454());
        double backwardX = Math.sin(yaw);
        double backwardZ = -Math.cos(yaw);
        // Horizontal offset behind the target so the missile starts on a 72 degree dive line.
        double horizontalDistance = (desiredY - target.field_1351)
                / Math.tan(Math.toRadians(72.0D));
        // For example, 100 blocks above the target gives 100 / tan 72° ≈ 32.5 blocks of offset.
        // The factors try the full offset, half of it, directly above, and half in front of the
        // target. For each factor, heights step down by 2 from the desired height, at most 16
        // blocks lower and never under the 48-block clearance, so 100 blocks up gives nine heights
        // from 100 to 84.
        for (double factor : new double[] { 1.0D, 0.5D, 0.0D, -0.5D }) {
            for (double candidateY = desiredY; candidateY >= Math.max(target.field_1351 + MINIMUM_LAUNCH_CLEARANCE,
                    desiredY - 16.0D); candidateY -= 2.0D) {
                class_243 candidate = new class_243(
                        target.field_1352 + backwardX * horizontalDistance * factor,
                        candidateY,
                        target.field_1350 + backwardZ * horizontalDistance * factor);
                if (!level.method_8621().method_11952(class_2338.method_49638(candidate))) {
                    continue;
                }
                // The candidate's chunk is loaded first so the collision test sees real blocks
                // there.
                level.method_8497((int) Math.floor(candidate.field_1352) >> 4,
                        (int) Math.floor(candidate.field_1350) >> 4);
                // The probe missile is moved to each candidate, and the first position where it
                // fits without collision is returned.
                missile.method_33574(candidate);
                if (level.method_17892(missile)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in order and the first failure decides the message; a dead or spectating player
     * gets the same permission message as one lacking permission. With notify set, a rejection
     * also sets a 10-tick cooldown so repeated attempts are throttled.
     */
    private boolean canLaunch(class_3222 player, boolean notify) {
        PredatorConfig config = PredatorConfig.get();
        class_2561 rejection = null;
        if (!player.method_5805() || player.method_7325()) {
            rejection = class_2561.method_43471("message.guided_airstrike.permission_denied");
        } else if (player.method_5765()) {
            rejection = class_2561.method_43471("message.guided_airstrike.dismount_first");
        } else if (GuidedMissileEntity.hasActiveMissile(player)) {
            rejection = class_2561.method_43471("message.guided_airstrike.active_missile");
        } else if (!hasPermission(player, config.requiredPermissionLevel())
                || debug && !hasPermission(player, 2)) {
            rejection = class_2561.method_43471("message.guided_airstrike.permission_denied");
        } else if (!config.isWarheadEnabled(warhead)) {
            rejection = class_2561.method_43471("message.guided_airstrike.warhead_disabled");
        } else if (!GuidedMissileEntity.hasServerCapacity()) {
            rejection = class_2561.method_43469("message.guided_airstrike.server_limit",
                    config.maximumConcurrentMissiles());
        }

        if (rejection != null && notify) {
            player.method_7353(rejection, true);
            player.method_7357().method_7906(class_7923.field_41178.method_10221(this), 10);
        }
        return rejection == null;
    }

    /**
     * Level 0 needs no permission check, and 1 to 3 each map to their own requirement. Any other
     * value, negatives included, falls through to the default entry.
     */
    private static boolean hasPermission(class_3222 player, int level) {
        class_12087 required = switch (level) {
            case 0 -> null;
            case 1 -> class_12099.field_63209;
            case 2 -> class_12099.field_63210;
            case 3 -> class_12099.field_63211;
            default -> class_12099.field_63212;
        };
        return required == null || player.method_75004().hasPermission(required);
    }

    /**
     * Uses the block hit within 160 blocks when there is one. Otherwise it takes the point 160
     * blocks from the eyes along the look direction and places it 0.1 above that column's
     * heightmap surface. A point outside the world border is returned unchanged, and findSafeSpawn
     * then rejects it.
     */
    private static class_243 getTargetPos(class_1657 user) {
        class_239 hitResult = user.method_5745(TARGET_RANGE, 1.0F, false);
        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            return hitResult.method_17784();
        }
        class_243 endPos = user.method_33571().method_1019(user.method_5828(1.0F).method_1029().method_1021(TARGET_RANGE));
        class_1937 level = user.method_73183();
        if (!level.method_8621().method_11952(class_2338.method_49638(endPos))) {
            return endPos;
        }
        int x = (int) Math.floor(endPos.field_1352);
        int z = (int) Math.floor(endPos.field_1350);
        // The chunk is loaded so the heightmap lookup reflects the terrain in that column.
        level.method_8497(x >> 4, z >> 4);
        double surfaceY = level.method_8624(class_2902.class_2903.field_13203, x, z);
        return new class_243(endPos.field_1352, surfaceY + 0.1D, endPos.field_1350);
    }

    /**
     * Inverts the look-vector convention: (0, 0, 1) gives yaw 0 and (1, 0, 0) gives -90 degrees.
     */
    private static float yawFromDirection(class_243 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
    }
}
