// Stand-in for Minecraft's entity render dispatcher: the renderer for each entity type, and render state extraction.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    /** Stand-in state: renderers by entity type; players have theirs from the start. */
    public final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();

    public class_898() {
        renderers.put(class_1299.field_6097, new PlayerRenderer(new class_5617.class_5618()));
    }

    /** Makes and fills the render state of the entity with its type's renderer. */
    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_10017 method_72977(E entity, float tickDelta) {
        class_897<E, class_10017> renderer = (class_897<E, class_10017>) renderers.get(entity.method_5864());
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.method_5864());
        class_10017 state = renderer.method_55269();
        renderer.method_62354(entity, state, tickDelta);
        return state;
    }

    private static final class PlayerRenderer extends class_922<class_1657, class_10055> {
        PlayerRenderer(class_5617.class_5618 context) {
            super(context);
        }

        @Override public class_10055 method_55269() {
            return new class_10055();
        }

        @Override public void method_62354(class_1657 player, class_10055 state, float tickDelta) {
            super.method_62354(player, state, tickDelta);
            state.field_53528 = player.method_5628();
        }
    }
}
