// Stand-in for Minecraft's raycast context: a segment, what shapes and fluids stop it, and the entity casting it.
package net.minecraft;

public class class_3959 {
    public final class_243 start;
    public final class_243 end;
    public final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.entity = entity;
    }

    public enum class_3960 {
        field_17558
    }

    public enum class_242 {
        field_1348,
        field_1347
    }
}
