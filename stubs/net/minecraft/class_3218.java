// Stand-in for Minecraft's server world: its server, forced chunks and the particles it spawned.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;

/**
 * Particles are only recorded, without spread or speed.
 */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();
    public final List<Particles> particles = new ArrayList<>();

    public record Particles(class_2394 type, double x, double y, double z, int count) {
    }

    public class_3218(MinecraftServer server, int groundHeight) {
        super(false, groundHeight);
        this.server = server;
        server.addWorld(this);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public Set<Long> method_17984() {
        return Set.copyOf(forcedChunks);
    }

    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        long pos = class_1923.method_8331(chunkX, chunkZ);
        if (forced) loadedChunks.add(pos);
        return forced ? forcedChunks.add(pos) : forcedChunks.remove(pos);
    }

    public int method_65096(class_2394 type, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        particles.add(new Particles(type, x, y, z, count));
        // Minecraft returns how many players received them, not the count.
        return count;
    }
}
