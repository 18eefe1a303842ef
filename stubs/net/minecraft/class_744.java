// Stand-in for Minecraft's player input: the pressed movement keys and the movement vector.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.field_54098;
    protected class_241 field_55868 = class_241.field_1340;
}
