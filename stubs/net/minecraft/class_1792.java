// Stand-in for Minecraft's item: settings, use, finish using, use action and time, tooltip.
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 {
    private final int maxCount;
    private final class_5321<class_1792> registryKey;

    /**
     * Takes a null registry key, which Minecraft's item constructor rejects.
     */
    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.registryKey = settings.registryKey;
    }

    public int method_7882() { return maxCount; }
    public class_5321<class_1792> method_63680() { return registryKey; }

    /**
     * Always passes here; Minecraft's item use also starts using consumable stacks.
     */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        return stack;
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8949;
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
    }

    public static class class_1793 {
        private int maxCount = 64;
        private class_5321<class_1792> registryKey;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }
    }

    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
