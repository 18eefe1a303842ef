// Stand-in for Minecraft's packet type.
package net.minecraft;

public interface class_2596 {
}
