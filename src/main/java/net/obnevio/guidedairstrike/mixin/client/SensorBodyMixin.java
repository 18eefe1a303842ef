/*
 * Flags entity render states for a flat WHITE render while the guidance view is active. At the end
 * of method_62355, the class_10042 state, cast to SensorBodyRenderState, is cleared. It is then
 * set only for an entity that passes the checks below: within 180 blocks of the camera and with no
 * nearer block hit on the ray to it. method_24302 then returns class_12249.method_76002(WHITE) for
 * any flagged state in place of its normal result.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.client.SensorBodyRenderState;
import net.minecraft.class_10042;
import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_922.class)
public abstract class SensorBodyMixin {
    /**
     * The texture id is built once through GuidedAirstrikeMod.id and shared by every flagged
     * entity.
     */
    private static final class_2960 WHITE = GuidedAirstrikeMod.id("textures/misc/geometry_albedo.png");

    @Inject(
        method = "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V",
        at = @At("TAIL")
    )
    private void predator$extractHeat(
        class_1309 entity,
        class_10042 state,
        float partialTick,
        CallbackInfo ci
    ) {
        SensorBodyRenderState sensorState = (SensorBodyRenderState) state;
        // The flag is cleared before any early return, so a state flagged earlier does not keep
        // the highlight once a later check fails or guidance ends.
        sensorState.predator$setSensorHighlighted(false);
        if (!GuidanceClientController.hasGuidanceView()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Rejected cases are: no player or level, the entity being the client player itself, a
        // failed method_5805 check, a type other than class_1569 or class_1657, a true method_5756
        // result for the client player, and a true method_5722 from the player toward the entity.
        if (
            client.field_1724 == null ||
            client.field_1687 == null ||
            entity == client.field_1724 ||
            !entity.method_5805() ||
            !(entity instanceof class_1569 || entity instanceof class_1657) ||
            entity.method_5756(client.field_1724) ||
            client.field_1724.method_5722(entity)
        ) {
            return;
        }

        class_243 origin = client.field_1773.method_19418().method_71156();
        // The aim point sits 65% of the entity's height above its method_73189 position. For
        // example, it is 1.17 blocks up on a body 1.8 tall.
        class_243 target = entity.method_73189().method_1031(0.0, entity.method_17682() * 0.65, 0.0);
        // Only highlight targets within 180 blocks
        if (origin.method_1025(target) > 32400.0) {
            return;
        }

        // Skip targets hidden behind blocks
        class_239 obstacle = client.field_1687.method_17742(new class_3959(
            origin,
            target,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            client.field_1724
        ));
        // The margin of 0.3 is added to a squared distance. For a target at 10 blocks (100
        // squared), a hit at squared distance 99.8 gives 100.1, which is not less than 100, so it
        // does not hide the target.
        if (
            obstacle.method_17783() != class_239.class_240.field_1333 &&
            origin.method_1025(obstacle.method_17784()) + 0.3 < origin.method_1025(target)
        ) {
            return;
        }

        sensorState.predator$setSensorHighlighted(true);
    }

    @Inject(method = "method_24302", at = @At("HEAD"), cancellable = true)
    private void predator$visibleHeat(
        class_10042 state,
        boolean rendered,
        boolean translucent,
        boolean glowing,
        CallbackInfoReturnable<class_1921> cir
    ) {
        if (((SensorBodyRenderState) state).predator$isSensorHighlighted()) {
            // Setting the return value at HEAD skips the target body only for flagged states.
            // Unflagged states fall through to the normal render type.
            cir.setReturnValue(class_12249.method_76002(WHITE));
        }
    }
}
