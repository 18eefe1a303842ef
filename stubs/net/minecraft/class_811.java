// Stand-in for Minecraft's item display context (how a held or shown item is posed).
package net.minecraft;

public enum class_811 {
    field_4319
}
