/*
 * Decides whether a living entity counts as a sensor target while the guidance view is active. It
 * applies the same type, alliance and invisibility filters as ThermalGuidanceOverlay.targets, the
 * same 180-block range, and the same line-of-sight tolerance that overlay uses for its red
 * markers.
 */
package net.obnevio.guidedairstrike.client;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;

public final class SensorTargets {
    
    private SensorTargets() {
    }
    
    public static boolean visible(class_1297 candidate) {
        if (!GuidanceClientController.hasGuidanceView() || !(candidate instanceof class_1309 entity)) {
            return false;
        }
        
        class_310 client = class_310.method_1551();
        
        // Rejects the viewer itself, dead entities, anything of neither accepted type, and
        // entities that are invisible to or allied with the player.
        if (client.field_1724 == null || client.field_1687 == null
                || entity == client.field_1724 || !entity.method_5805()
                || !(entity instanceof class_1569) && !(entity instanceof class_1657)
                || entity.method_5756(client.field_1724) || client.field_1724.method_5722(entity)) {
            return false;
        }
        
        class_243 eye = client.field_1773.method_19418().method_71156();
        class_243 aim = entity.method_73189().method_1031(0.0D, entity.method_17682() * 0.65D, 0.0D);
        
        // 32_400 is 180 squared, so squared distances are compared against a 180-block radius
        // without taking a square root.
        if (eye.method_1025(aim) > 32_400.0D) {
            return false;
        }
        
        class_239 hit = client.field_1687.method_17742(new class_3959(
                eye,
                aim,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                client.field_1724));
                
        // Visible when nothing blocks the ray before it reaches the target.
        return hit.method_17783() == class_239.class_240.field_1333
                || eye.method_1025(hit.method_17784()) + 0.30D >= eye.method_1025(aim);
    }
}
