// Stand-in for Minecraft's framebuffer (render target): nothing is drawn into it here.
package net.minecraft;

public class class_276 {
}
