// Stand-in for Minecraft's game client: the one instance, its player, world, screen, options, renderers, window and
// sound manager, its integrated server in the same process, and its task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.server.MinecraftServer;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041();
    private final class_10156 shaderLoader = new class_10156();
    private final class_276 framebuffer = new class_276();
    private class_1297 cameraEntity;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    private final class_898 entityRenderDispatcher = new class_898();
    /** Stand-in state: the server this client plays on, in the same process. */
    public MinecraftServer server;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public MinecraftServer method_1576() { return server; }
    public class_1144 method_1483() { return soundManager; }
    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_1041 method_22683() { return window; }
    public class_10156 method_62887() { return shaderLoader; }
    public class_276 method_1522() { return framebuffer; }
    public class_1297 method_1560() { return cameraEntity; }
    public void method_1504(class_1297 entity) { this.cameraEntity = entity; }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in hook: runs the queued tasks, as the client does at the start of its tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
