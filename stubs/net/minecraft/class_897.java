// Stand-in for Minecraft's entity renderer base: visibility check, render state creation and extraction, rendering.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    /** Shadow radius under the entity. */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
    }

    /** Drawn when its box is inside the frustum. */
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return frustum.method_23093(entity.method_5829());
    }

    public abstract S method_55269();

    /** Fills the state from the entity; the flat world is open to the sky above its ground and dark below. */
    public void method_62354(T entity, S state, float tickDelta) {
        int skyLight = entity.method_23318() >= entity.method_73183().groundHeight ? 15 : 0;
        state.field_61820 = skyLight << 20;
    }

    /** The base draws nothing of its own here (no name tags in the stand-in). */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
    }
}
