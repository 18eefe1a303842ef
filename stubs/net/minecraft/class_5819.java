// Stand-in for Minecraft's random source.
package net.minecraft;

import java.util.Random;

/**
 * Minecraft's own is an interface.
 */
public class class_5819 {
    private final Random random = new Random();

    public static class_5819 method_43047() { return new class_5819(); }

    public long method_43055() { return random.nextLong(); }
}
