// Stand-in for Minecraft's post effect processor: a loaded post effect; applying it takes its target from the frame
// pool and is recorded, nothing is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_279 {
    public static final class_2960 field_53104 = class_2960.method_60656("main");

    /** One application: the framebuffer it read and wrote, and the pool it took its target from. */
    public record Application(class_276 framebuffer, class_9920 pool) {
    }

    private final class_2960 id;
    public final List<Application> applications = new ArrayList<>();

    class_279(class_2960 id) {
        this.id = id;
    }

    public void method_1258(class_276 framebuffer, class_9920 pool) {
        pool.acquire(id);
        applications.add(new Application(framebuffer, pool));
    }
}
