// Stand-in for Minecraft's hostile-monster marker interface.
package net.minecraft;

public interface class_1569 {
}
