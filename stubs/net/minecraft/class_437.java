// Stand-in for Minecraft's screen (any open menu).
package net.minecraft;

public class class_437 {
}
