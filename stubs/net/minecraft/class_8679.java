// Stand-in for Minecraft's chunk section visibility collector (it picks the sections the world renderer draws).
package net.minecraft;

public class class_8679 {
}
