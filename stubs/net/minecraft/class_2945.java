// Stand-in for Minecraft's entity data tracker: values kept by tracked data key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids come from one global counter; Minecraft numbers tracked data per entity class.
 */
public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private class_2945(Map<Integer, Object> values) {
        this.values = values;
    }

    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2943<T> handler) {
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.id())) throw new IllegalArgumentException("Unknown tracked data " + data.id());
        return (T) values.get(data.id());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.id())) throw new IllegalArgumentException("Unknown tracked data " + data.id());
        // Minecraft also marks the value dirty and notifies the entity.
        values.put(data.id(), value);
    }

    public static class class_9222 {
        private final Map<Integer, Object> values = new HashMap<>();

        public class_9222(class_1297 entity) {
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.putIfAbsent(data.id(), value) != null) throw new IllegalArgumentException("Duplicate tracked data " + data.id());
            return this;
        }

        public class_2945 method_56911() {
            return new class_2945(values);
        }
    }
}
