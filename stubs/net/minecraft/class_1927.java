// Stand-in for Minecraft's explosion: where, how strong, what it may break, and the damage it dealt to each entity.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1927 {
    public final class_1297 entity;
    public final class_243 position;
    public final float power;
    public final class_1937.class_7867 sourceType;
    public final Map<class_1297, Float> damaged = new LinkedHashMap<>();

    public class_1927(class_1297 entity, class_243 position, float power, class_1937.class_7867 sourceType) {
        this.entity = entity;
        this.position = position;
        this.power = power;
        this.sourceType = sourceType;
    }

    /** Whether the explosion breaks blocks: every source type but the one without terrain damage. */
    public boolean destroysBlocks() {
        return sourceType != class_1937.class_7867.field_40888;
    }
}
