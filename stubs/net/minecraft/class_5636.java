// Stand-in for Minecraft's camera submersion type: what the camera is in.
package net.minecraft;

public enum class_5636 {
    /** Water. */
    field_27886,
    /** Nothing (air). */
    field_27888
}
