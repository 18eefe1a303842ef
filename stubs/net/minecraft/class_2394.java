// Stand-in for Minecraft's particle effect.
package net.minecraft;

public record class_2394(String name) {
}
