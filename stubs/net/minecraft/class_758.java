// Stand-in for Minecraft's fog renderer; only its type is needed here.
package net.minecraft;

public class class_758 {
}
