// Stand-in for Fabric API's entity renderer registry: it keeps the renderer factory of each entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> factory) {
        FACTORIES.put(type, factory);
    }

    /** Stand-in hook: builds the renderer registered for the type, as the game does when it loads its renderers. */
    @SuppressWarnings("unchecked")
    public static <E extends class_1297> class_897<E, ?> create(class_1299<E> type, class_5617.class_5618 context) {
        class_5617<E> factory = (class_5617<E>) FACTORIES.get(type);
        if (factory == null) throw new IllegalStateException("No renderer registered for " + type);
        return factory.create(context);
    }
}
