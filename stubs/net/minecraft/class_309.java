// Stand-in for Minecraft's keyboard handler, the target of the mod's KeyboardMixin.
package net.minecraft;

public class class_309 {
}
