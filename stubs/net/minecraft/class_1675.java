// Stand-in for Minecraft's projectile helpers: the nearest entity whose box the segment passes through.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    public static class_3966 method_18077(class_1937 world, class_1297 projectile, class_243 start, class_243 end, class_238 area, Predicate<class_1297> predicate) {
        class_3966 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (class_1297 entity : world.method_18112()) {
            if (entity == projectile || !predicate.test(entity)) continue;
            class_238 box = entity.method_5829().method_1014(0.3);
            // Tests the grown box against the area, so entities up to 0.3 outside it still count;
            // Minecraft picks candidates by their own boxes and grows them only for the ray.
            if (!box.method_994(area)) continue;
            class_243 hit = entry(box, start, end);
            if (hit != null && start.method_1025(hit) < nearestDistance) {
                nearestDistance = start.method_1025(hit);
                nearest = new class_3966(entity, hit);
            }
        }
        return nearest;
    }

    /** Where the segment first enters the box (the start itself when it begins inside), or null. */
    private static class_243 entry(class_238 box, class_243 start, class_243 end) {
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {end.field_1352 - from[0], end.field_1351 - from[1], end.field_1350 - from[2]};
        double[] min = {box.field_1323, box.field_1322, box.field_1321};
        double[] max = {box.field_1320, box.field_1325, box.field_1324};
        double enter = 0.0;
        double exit = 1.0;
        for (int axis = 0; axis < 3; ++axis) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return null;
                continue;
            }
            double a = (min[axis] - from[axis]) / delta[axis];
            double b = (max[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        return enter <= exit ? new class_243(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter) : null;
    }
}
