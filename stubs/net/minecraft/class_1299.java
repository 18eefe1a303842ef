// Stand-in for Minecraft's entity type: its factory, size and registry key.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * Minecraft's player type also sets an eye height of 1.62; this stub keeps only the width and
     * height.
     */
    public static final class_1299<class_1657> field_6097 = class_1300.<class_1657>method_5903((type, world) -> null, class_1311.field_17715)
        .method_17687(0.6F, 1.8F).method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60654("player")));

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final class_5321<class_1299<?>> key;

    private class_1299(class_4049<T> factory, float width, float height, class_5321<class_1299<?>> key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /**
         * The spawn group is ignored here, whereas Minecraft's builder keeps it for the built
         * type.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Tracking range and interval matter to the server's entity tracker, which the stand-in has not. */
        public class_1300<T> method_27299(int maxTrackingRange) {
            return this;
        }

        public class_1300<T> method_27300(int trackingTickInterval) {
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            return new class_1299<>(factory, width, height, key);
        }
    }
}
