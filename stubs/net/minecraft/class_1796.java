// Stand-in for Minecraft's item cooldown manager: ticks left per cooldown group.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_2960, Integer> cooldowns = new HashMap<>();

    public void method_7906(class_2960 group, int ticks) {
        if (ticks > 0) cooldowns.put(group, ticks); else cooldowns.remove(group);
    }

    public void method_7903() {
        cooldowns.replaceAll((group, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    /** Stand-in query: the ticks left for a group, 0 when none. */
    public int remaining(class_2960 group) {
        return cooldowns.getOrDefault(group, 0);
    }
}
