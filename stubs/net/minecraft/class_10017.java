// Stand-in for Minecraft's entity render state: what a renderer extracted from an entity for one frame.
package net.minecraft;

public class class_10017 {
    /** Packed light at the entity: block light in bits 4-7, sky light in bits 20-23. */
    public int field_61820;
}
