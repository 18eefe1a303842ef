// Stand-in for Minecraft's item list; only the item the missile shows as its default.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8639 = new class_1792(new class_1792.class_1793());
}
