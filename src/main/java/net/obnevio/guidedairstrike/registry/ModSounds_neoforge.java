/*
 * Declares eleven sound events in a deferred register and attaches it to the mod event bus. Each
 * public holder is created through the private register helper, which builds a variable-range
 * sound whose id comes from the mod's id helper. The holders can be read only after registration
 * has completed.
 */
package net.obnevio.guidedairstrike.registry;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds_neoforge {
    /**
     * This field must stay above the holder fields. Static initializers run top to bottom, and
     * each holder calls register, which would hit a null SOUND_EVENTS if it were declared later.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "guided_airstrike");

    public static final DeferredHolder<SoundEvent, SoundEvent> TABLET_ARM = register("tablet_arm");
    public static final DeferredHolder<SoundEvent, SoundEvent> TABLET_TICK = register("tablet_tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> MISSILE_LAUNCH = register("missile_launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FEED_START = register("feed_start");
    public static final DeferredHolder<SoundEvent, SoundEvent> FEED_ACQUIRED = register("feed_acquired");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_LOOP = register("engine_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUIDANCE_LOOP = register("guidance_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOST_IGNITION = register("boost_ignition");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING_BEEP = register("warning_beep");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_TONE = register("impact_tone");
    public static final DeferredHolder<SoundEvent, SoundEvent> DETONATE = register("detonate");

    private ModSounds_neoforge() {
    }

    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // With a variable-range event, the hearing distance grows with the volume the sound is
        // played at instead of being fixed.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(GuidedAirstrikeMod_neoforge.id(name)));
    }
}
