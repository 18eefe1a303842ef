// Stand-in for Minecraft's camera render state, handed to entity renderers; nothing here reads from it.
package net.minecraft;

public class class_12075 {
}
