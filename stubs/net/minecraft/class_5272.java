// Stand-in for Minecraft's item model property registry: named numeric properties per item.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROPERTIES = new HashMap<>();

    private class_5272() {}

    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        PROPERTIES.computeIfAbsent(item, ignored -> new HashMap<>()).put(id, provider);
    }

    /** Stand-in query: the property's provider for an item, or null. */
    public static class_6395 get(class_1792 item, class_2960 id) {
        return PROPERTIES.getOrDefault(item, Map.of()).get(id);
    }

    @FunctionalInterface
    public interface class_6395 {
        float call(class_1799 stack, class_638 world, class_1309 entity, int seed);
    }
}
