// Stand-in for Minecraft's tracked data key.
package net.minecraft;

public record class_2940<T>(int id, class_2943<T> handler) {
}
