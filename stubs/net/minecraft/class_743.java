// Stand-in for Minecraft's keyboard input, the target of the mod's KeyboardInputMixin.
package net.minecraft;

public class class_743 extends class_744 {
}
