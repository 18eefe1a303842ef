/*
 * Implements a hold-to-arm item that launches a player-guided missile at the spot the player is
 * looking at. `use` checks on the server whether a launch is allowed, starts the use timer and
 * plays an arming sound to the user. When the timer runs out, `finishUsingItem` calls `launch`.
 * `launch` checks again, picks a target with `getTargetPos` and searches above it for a
 * collision-free spawn point with `findSafeSpawn`. It then aims, configures and spawns the
 * missile, and finally consumes the item and applies a cooldown. Debug tablets arm faster, also
 * require gamemaster permission, and skip both item use and cooldown.
 */
package net.obnevio.guidedairstrike.item;

import java.util.function.Consumer;

import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.obnevio.guidedairstrike.entity.MissileWarhead_neoforge;
import net.obnevio.guidedairstrike.registry.ModEntities_neoforge;
import net.obnevio.guidedairstrike.registry.ModSounds_neoforge;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PredatorTabletItem_neoforge extends Item {
    /**
     * Arming time in ticks for normal tablets; debug tablets use 6 instead.
     */
    private static final int ARM_TICKS = 36;
    /**
     * Reach of the targeting ray, and the distance of the fallback aim point when the ray hits no
     * block.
     */
    private static final double TARGET_RANGE = 160.0;
    /**
     * Smallest allowed height of the spawn point above the target; `findSafeSpawn` rejects
     * anything lower.
     */
    private static final double MINIMUM_LAUNCH_CLEARANCE = 48.0;
    private final MissileWarhead_neoforge warhead;
    private final boolean debug;
    /**
     * Base cooldown, which is passed through `config.scaleCooldown` before it is applied.
     */
    private final int cooldownTicks;

    public PredatorTabletItem_neoforge(Item.Properties properties, MissileWarhead_neoforge warhead, boolean debug, int cooldownTicks) {
        super(properties);
        this.warhead = warhead;
        this.debug = debug;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public InteractionResult use(Level level, Player user, InteractionHand hand) {
        user.getItemInHand(hand);
        // This check runs only on the server with notify set, so a rejected player sees the reason
        // and gets a 10-tick cooldown. The client always goes on to start using the item.
        if (!level.isClientSide() && user instanceof ServerPlayer player && !canLaunch(player, true)) {
            return InteractionResult.FAIL;
        }
        user.startUsingItem(hand);
        if (!level.isClientSide() && user instanceof ServerPlayer player) {
            // The arming sound is sent as a packet to this player alone, so other players nearby
            // do not hear it.
            player.connection.send(new ClientboundSoundPacket(
                    Holder.direct(ModSounds_neoforge.TABLET_ARM.get()),
                    SoundSource.PLAYERS,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    0.55F,
                    1.0F,
                    player.getRandom().nextLong()
            ));
        }
        // `CONSUME` with `startUsingItem` keeps the item in use until `getUseDuration` elapses,
        // and only then is `finishUsingItem` called.
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // The launch happens only on the server. The stack is returned as the same object because
        // `launch` shrinks it in place.
        if (!level.isClientSide() && user instanceof ServerPlayer player) {
            launch(level, player, stack);
        }
        return stack;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return this.debug ? 6 : ARM_TICKS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.guided_airstrike.one_use").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.guided_airstrike.hold_to_arm").withStyle(ChatFormatting.GRAY));
        // The range values from config are doubles and are truncated to ints for display.
        tooltip.accept(Component.translatable(
                "tooltip.guided_airstrike.range",
                (int) PredatorConfig_neoforge.get().signalWarningRange(),
                (int) PredatorConfig_neoforge.get().connectionLossRange(),
                (int) PredatorConfig_neoforge.get().maximumGuidanceRange()
        ).withStyle(ChatFormatting.DARK_GREEN));
        // The translation key is built from the warhead id, so each warhead needs its own tooltip
        // entry.
        tooltip.accept(Component.translatable("tooltip.guided_airstrike.warhead." + this.warhead.getId()).withStyle(ChatFormatting.YELLOW));
        if (this.debug) {
            tooltip.accept(Component.translatable("tooltip.guided_airstrike.debug").withStyle(ChatFormatting.AQUA));
        }
    }

    private void launch(Level level, ServerPlayer player, ItemStack stack) {
        // Checked again because the player may have mounted something, or another missile or the
        // server limit may have changed, during the arming time.
        if (!canLaunch(player, true)) {
            return;
        }

        Vec3 targetPos = getTargetPos(player);
        GuidedMissileEntity_neoforge missile = new GuidedMissileEntity_neoforge(ModEntities_neoforge.GUIDED_MISSILE.get(), level);
        // `findSafeSpawn` moves this unspawned missile around to test collisions. On failure it is
        // discarded, since it was never added to the level.
        Vec3 spawnPos = findSafeSpawn(level, player, missile, targetPos);
        if (spawnPos == null) {
            missile.discard();
            player.displayClientMessage(Component.translatable("message.guided_airstrike.launch_obstructed"), true);
            return;
        }
        // Aims from spawn to target. Pitch is asin of minus y, so a straight-down direction (y =
        // -1) gives 90 degrees.
        Vec3 direction = targetPos.subtract(spawnPos).normalize();
        float yaw = yawFromDirection(direction);
        float pitch = (float) Math.toDegrees(Math.asin(-direction.y));

        missile.snapTo(spawnPos.x, spawnPos.y, spawnPos.z, yaw, pitch);
        missile.setController(player);
        missile.setWarhead(this.warhead);
        missile.setInsertionTarget(targetPos);
        missile.initializeFlight(yaw, pitch);
        // If the level refuses the entity, the missile is discarded and the item is neither
        // consumed nor put on cooldown.
        if (!level.addFreshEntity(missile)) {
            missile.discard();
            player.displayClientMessage(Component.translatable("message.guided_airstrike.launch_failed"), true);
            return;
        }
        // Guidance is started only after the entity exists in the level.
        missile.sendStartGuidance(player);

        if (!this.debug) {
            PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
            // Creative players (`instabuild`) keep the item even when config says missiles are
            // consumed.
            if (!player.getAbilities().instabuild && config.consumeMissileItems()) {
                stack.shrink(1);
            }
            int configuredCooldown = config.scaleCooldown(this.cooldownTicks);
            // A scaled cooldown of zero or less applies no cooldown at all.
            if (configuredCooldown > 0) {
                player.getCooldowns().addCooldown(BuiltInRegistries.ITEM.getKey(this), configuredCooldown);
            }
        }
        // A null player argument means everyone nearby hears the launch, including the shooter.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds_neoforge.MISSILE_LAUNCH.get(), SoundSource.PLAYERS, 0.95F, 1.0F);
    }

    /**
     * Returns null if the target is outside the world border, if there is too little height above
     * it, or if none of the up to 36 candidates (4 offsets times at most 9 heights) is free.
     */
    private static Vec3 findSafeSpawn(Level level, ServerPlayer player, GuidedMissileEntity_neoforge missile, Vec3 target) {
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(target))) {
            return null;
        }

        // The ceiling sits 4 blocks below the top of the build space; for example, a `getMaxY` of
        // 319 gives a ceiling of 316.
        double ceiling = level.getMaxY() + 1 - 4.0;
        double desiredY = Math.min(ceiling, target.y + PredatorConfig_neoforge.get().launchHeight());
        // Example: with a ceiling of 316 and a target at y 280, the gap is 36, which is under 48,
        // so there is no launch.
        if (desiredY - target.y < MINIMUM_LAUNCH_CLEARANCE) {
            return null;
        }

        double heading = Math.toRadians(player.getYRot());
        // Minecraft looks along (-sin yaw, cos yaw), so this vector points back from the target
        // toward the player's side.
        double backwardX = Math.sin(heading);
        double backwardZ = -Math.cos(heading);
        // Horizontal offset that makes the line from spawn to target dive at 72 degrees; a
        // 100-block height gives about 32.5 blocks.
        double offset = (desiredY - target.y) / Math.tan(Math.toRadians(72.0));
        // Try spawn points along the player's heading, from behind the target to slightly past it
        for (double factor : new double[] { 1.0, 0.5, 0.0, -0.5 }) {
            // Heights drop by 2 blocks at a time, down to at most 16 below `desiredY` but never
            // under the clearance. For example, with `desiredY` 200 and the target at 100, this
            // tries 200 down to 184.
            for (double candidateY = desiredY; candidateY >= Math.max(target.y + MINIMUM_LAUNCH_CLEARANCE, desiredY - 16.0); candidateY -= 2.0) {
                Vec3 candidate = new Vec3(
                        target.x + backwardX * offset * factor,
                        candidateY,
                        target.z + backwardZ * offset * factor
                );
                if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(candidate))) {
                    continue;
                }
                // Loads the candidate's chunk so the collision test sees real blocks rather than
                // an unloaded area.
                level.getChunk((int) Math.floor(candidate.x) >> 4, (int) Math.floor(candidate.z) >> 4);
                // Moves the missile's bounding box to the candidate so `noCollision` tests the
                // real hitbox there.
                missile.setPos(candidate);
                if (level.noCollision(missile)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Tests the conditions in order and keeps only the first failure. With notify set, that
     * failure is shown on the action bar and a 10-tick cooldown stops the player from retrying at
     * once.
     */
    private boolean canLaunch(ServerPlayer player, boolean notify) {
        PredatorConfig_neoforge config = PredatorConfig_neoforge.get();
        Component rejection = null;
        // Dead players and spectators get the same message as a permission failure.
        if (!player.isAlive() || player.isSpectator()) {
            rejection = Component.translatable("message.guided_airstrike.permission_denied");
        } else if (player.isPassenger()) {
            rejection = Component.translatable("message.guided_airstrike.dismount_first");
        } else if (GuidedMissileEntity_neoforge.hasActiveMissile(player)) {
            rejection = Component.translatable("message.guided_airstrike.active_missile");
        } else if (!hasPermission(player, config.requiredPermissionLevel()) || (this.debug && !hasPermission(player, 2))) {
            rejection = Component.translatable("message.guided_airstrike.permission_denied");
        } else if (!config.isWarheadEnabled(this.warhead)) {
            rejection = Component.translatable("message.guided_airstrike.warhead_disabled");
        } else if (!GuidedMissileEntity_neoforge.hasServerCapacity()) {
            rejection = Component.translatable("message.guided_airstrike.server_limit", config.maximumConcurrentMissiles());
        }

        if (rejection != null && notify) {
            player.displayClientMessage(rejection, true);
            player.getCooldowns().addCooldown(BuiltInRegistries.ITEM.getKey(this), 10);
        }
        return rejection == null;
    }

    /**
     * Level 0 always passes and levels 1 to 3 map to the matching permission. Any other value,
     * including negative numbers, requires owner.
     */
    private static boolean hasPermission(ServerPlayer player, int level) {
        Permission required = switch (level) {
            case 0 -> null;
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return required == null || player.permissions().hasPermission(required);
    }

    private static Vec3 getTargetPos(Player user) {
        // The ray ignores fluids (third argument false), so aiming at water targets the block
        // under it within range.
        HitResult hitResult = user.pick(TARGET_RANGE, 1.0F, false);
        if (hitResult.getType() == HitResult.Type.BLOCK) {
            return hitResult.getLocation();
        }
        // With no block hit, the aim falls back to the point 160 blocks along the view direction.
        Vec3 area = user.getEyePosition().add(user.getViewVector(1.0F).normalize().scale(TARGET_RANGE));
        Level level = user.level();
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(area))) {
            // This point is returned unchanged, and `findSafeSpawn` then rejects it at the border
            // check.
            return area;
        }
        int x = (int) Math.floor(area.x);
        int z = (int) Math.floor(area.z);
        level.getChunk(x >> 4, z >> 4);
        // Snaps the fallback point to the highest motion-blocking block, ignoring leaves, and
        // places it 0.1 above that surface.
        double surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(area.x, surface + 0.1, area.z);
    }

    private static float yawFromDirection(Vec3 direction) {
        // This is the inverse of Minecraft's look vector: for example, direction (0, y, 1) gives 0
        // and (-1, y, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }
}
