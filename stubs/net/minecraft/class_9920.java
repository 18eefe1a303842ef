// Stand-in for Minecraft's pool of frame resources: what it hands out is kept for a number of frames after its last
// use, then dropped; it can also be emptied at once.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_9920 {
    private final int lifespan;
    private final Map<Object, Integer> held = new LinkedHashMap<>();

    public class_9920(int lifespan) {
        this.lifespan = lifespan;
    }

    /** Stand-in hook: hands out (or reuses) the resource for a key and keeps it for the pool's lifespan. */
    Object acquire(Object key) {
        held.put(key, lifespan);
        return key;
    }

    /** One frame passes: resources unused for the lifespan are dropped. */
    public void method_61947() {
        held.replaceAll((key, frames) -> frames - 1);
        held.values().removeIf(frames -> frames <= 0);
    }

    public void method_61950() {
        held.clear();
    }

    /** Stand-in accessor: how many resources the pool holds. */
    public int held() {
        return held.size();
    }
}
