// Stand-in for Minecraft's item use action (the animation of an item in use).
package net.minecraft;

public enum class_1839 {
    field_8949,
    field_8952
}
