// Stand-in for Minecraft's render layer factories for entities.
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    /** An entity layer lit by the world. */
    public static class_1921 method_75994(class_2960 texture) {
        return new class_1921("entity_solid", texture);
    }

    /** An entity layer drawn at full brightness, blending its alpha. */
    public static class_1921 method_76002(class_2960 texture) {
        return new class_1921("entity_emissive", texture);
    }
}
