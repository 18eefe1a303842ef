// Stand-in for Minecraft's permission: here, the operator level it asks for.
package net.minecraft;

public record class_12087(int level) {
}
