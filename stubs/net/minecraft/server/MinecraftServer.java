// Stand-in for Minecraft's server: its worlds, players and commands; each tick runs the queued tasks, then ticks
// every world's entities. Shutting down fires Fabric API's server-stopping event.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.field_25421, new net.minecraft.class_7157());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void addWorld(class_3218 world) {
        worlds.add(world);
    }

    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in hook: one server tick. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (class_3218 world : worlds) world.tickEntities();
    }

    public void method_3782() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
