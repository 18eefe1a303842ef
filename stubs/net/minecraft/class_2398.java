// Stand-in for Minecraft's particle types used by the missile.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2394 field_11251 = new class_2394("smoke");
    public static final class_2394 field_27783 = new class_2394("small_flame");
    public static final class_2394 field_11221 = new class_2394("explosion_emitter");
    public static final class_2394 field_11204 = new class_2394("large_smoke");
    public static final class_2394 field_11237 = new class_2394("lava");
}
