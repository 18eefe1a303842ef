/*
 * Applies the mod's missile_camera post-processing effect each frame while a guidance camera
 * exists, and removes it when guidance ends. render() looks the effect up by id, runs it with a
 * target from the client and the shared TARGETS holder, then marks the feed active. Any runtime
 * failure closes the holder and sets failed, so later frames skip the effect and the warning is
 * logged once per guidance session. close() clears both flags, so a failure is retried in the next
 * session.
 */
package net.obnevio.guidedairstrike.client;

import java.util.Set;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_279;
import net.minecraft.class_310;
import net.minecraft.class_9920;

public final class GrayscaleFeed {
    private static final class_9920 TARGETS = new class_9920(3);
    private static boolean active;
    private static boolean failed;

    private GrayscaleFeed() {
    }

    public static boolean isActive() {
        return active && !failed;
    }

    public static boolean hasFailed() {
        return failed;
    }

    public static void render() {
        if (!GuidanceClientController.hasGuidanceCamera()) {
            // Closing only when there is state to clear also resets the failed latch once guidance
            // has ended.
            if (active || failed) {
                close();
            }
            return;
        }

        class_310 client = class_310.method_1551();
        // With no world or with a screen open, the frame is skipped and the active flag keeps its
        // last value.
        if (failed || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        try {
            class_279 effect = client.method_62887().method_62941(
                    GuidedAirstrikeMod.id("missile_camera"), Set.of(class_279.field_53104));
            if (effect == null) {
                throw new IllegalStateException("Missile camera post chain not loaded");
            }
            effect.method_1258(client.method_1522(), TARGETS);
            TARGETS.method_61947();
            active = true;
        } catch (RuntimeException unavailable) {
            close();
            failed = true;
            GuidedAirstrikeMod.LOGGER.warn("Missile camera post chain unavailable for this session", unavailable);
        }
    }

    public static void close() {
        TARGETS.method_61950();
        active = false;
        failed = false;
    }
}
