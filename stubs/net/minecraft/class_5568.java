// Stand-in for Minecraft's entity-like interface that the chunk storage tracks.
package net.minecraft;

public interface class_5568 {
    class_2338 method_24515();
}
