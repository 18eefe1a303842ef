// Stand-in for Minecraft's server player: its connection, server world, operator level and command source.
package net.minecraft;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    /** Stand-in state: the operator level (0 to 4). */
    public int permissionLevel;

    public class_3222(class_3218 world) {
        super(world);
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }

    public class_12090 method_75004() {
        return new class_12090(permissionLevel);
    }

    public class_2168 method_64396() {
        return new class_2168(method_51469().method_8503(), this, permissionLevel);
    }
}
