/*
 * Creates and registers eleven sound events, each under the mod id built from its name, as the
 * static fields initialize in order. Each supplier returns that stored event.
 */
package net.obnevio.guidedairstrike.registry;

import java.util.function.Supplier;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {
    private ModSounds() {}
    public static final Supplier<class_3414> TABLET_ARM = register("tablet_arm");
    public static final Supplier<class_3414> TABLET_TICK = register("tablet_tick");
    public static final Supplier<class_3414> MISSILE_LAUNCH = register("missile_launch");
    public static final Supplier<class_3414> FEED_START = register("feed_start");
    public static final Supplier<class_3414> FEED_ACQUIRED = register("feed_acquired");
    public static final Supplier<class_3414> ENGINE_LOOP = register("engine_loop");
    public static final Supplier<class_3414> GUIDANCE_LOOP = register("guidance_loop");
    public static final Supplier<class_3414> BOOST_IGNITION = register("boost_ignition");
    public static final Supplier<class_3414> WARNING_BEEP = register("warning_beep");
    public static final Supplier<class_3414> IMPACT_TONE = register("impact_tone");
    public static final Supplier<class_3414> DETONATE = register("detonate");

    /**
     * The same id is used as the registry key and inside the sound event, so they cannot drift
     * apart. The lambda returns that one registered instance.
     */
    private static Supplier<class_3414> register(String name) {
        class_3414 event = class_2378.method_10230(class_7923.field_41172, GuidedAirstrikeMod.id(name), class_3414.method_47908(GuidedAirstrikeMod.id(name)));
        return () -> event;
    }

    /**
     * Has no body; calling it initializes the class and so runs all the field registrations above.
     */
    public static void register() { }
}
