// Stand-in for Fabric API's key binding registration: the bindings added to the controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) {
        if (REGISTERED.contains(binding)) throw new IllegalArgumentException("Key binding registered twice: " + binding.method_1431());
        REGISTERED.add(binding);
        return binding;
    }

    /** Stand-in query: the registered bindings, in order. */
    public static List<class_304> registered() {
        return List.copyOf(REGISTERED);
    }
}
