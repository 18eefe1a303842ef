// Stand-in for Minecraft's first-person held item renderer.
package net.minecraft;

public class class_759 {
}
