// Stand-in for Minecraft's shader loader: loads a post effect when its definition, assets/<namespace>/post_effect/
// <path>.json, is among the resources, and keeps it; otherwise there is none (null).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_10156 {
    private final Map<class_2960, class_279> loaded = new HashMap<>();
    private ClassLoader resources = class_10156.class.getClassLoader();

    /** Stand-in hook: a resource reload from the given resources (the class path at first); loaded effects go. */
    public void reload(ClassLoader resources) {
        this.resources = resources;
        loaded.clear();
    }

    public class_279 method_62941(class_2960 id, Set<class_2960> externalTargets) {
        class_279 effect = loaded.get(id);
        if (effect != null) return effect;
        if (resources.getResource("assets/" + id.method_12836() + "/post_effect/" + id.method_12832() + ".json") == null) return null;
        effect = new class_279(id);
        loaded.put(id, effect);
        return effect;
    }
}
