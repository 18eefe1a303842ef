// Stand-in for Minecraft's registry keys.
package net.minecraft;

/**
 * Only four of Minecraft's many registry keys here.
 */
public final class class_7924 {
    private class_7924() {}

    public static final class_5321<?> field_41266 = class_5321.ofRegistry(class_2960.method_60654("entity_type"));
    public static final class_5321<?> field_41197 = class_5321.ofRegistry(class_2960.method_60654("item"));
    public static final class_5321<?> field_41225 = class_5321.ofRegistry(class_2960.method_60654("sound_event"));
    public static final class_5321<?> field_44688 = class_5321.ofRegistry(class_2960.method_60654("item_group"));
}
