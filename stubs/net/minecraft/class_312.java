// Stand-in for Minecraft's mouse handler, the target of the mod's MouseMixin.
package net.minecraft;

public class class_312 {
}
