// Stand-in for Minecraft's game client: the one instance, its player, its integrated server and its task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.server.MinecraftServer;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public class_746 field_1724;
    /** Stand-in state: the server this client plays on, in the same process. */
    public MinecraftServer server;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public MinecraftServer method_1576() {
        return server;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in hook: runs the queued tasks, as the client does at the start of its tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
