// Stand-in for Minecraft's player (avatar) render state: it carries the id of the player it was extracted from.
package net.minecraft;

public class class_10055 extends class_10042 {
    public int field_53528;
}
