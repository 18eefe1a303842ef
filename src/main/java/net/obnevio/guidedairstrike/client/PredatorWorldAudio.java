/*
 * Keeps one positional engine loop per nearby live missile, keyed by entity id in MOTORS, and
 * expects one call per client tick. Each call first drops everything when the world changes or
 * there is no player. It then prunes loops whose missile is gone or out of range, and finally
 * starts loops for new missiles. Loops start within 96 blocks but are dropped only beyond 112, so
 * a missile near the edge is not restarted every tick.
 */
package net.obnevio.guidedairstrike.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_1297;
import net.minecraft.class_310;

/** Starts and stops engine loops for missiles near the player. */
public final class PredatorWorldAudio {
    private static final Map<Integer, MissileEngineSoundInstance> MOTORS = new HashMap<>();
    /**
     * Compared by identity with field_1687 to detect a world switch.
     */
    private static Object currentWorld;
    private PredatorWorldAudio() {}

    public static void tick() {
        final class_310 client = class_310.method_1551();
        if (currentWorld != client.field_1687 || client.field_1724 == null) {
            for (final MissileEngineSoundInstance sound : MOTORS.values()) {
                sound.release();
                client.method_1483().method_4870(sound);
            }
            MOTORS.clear();
            currentWorld = client.field_1687;
        }
        if (client.field_1687 == null || client.field_1724 == null) return;

        final Iterator<Map.Entry<Integer, MissileEngineSoundInstance>> iterator = MOTORS.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Integer, MissileEngineSoundInstance> entry = iterator.next();
            final class_1297 entity = client.field_1687.method_8469(entry.getKey());
            final boolean guiding = GuidanceClientController.hasGuidanceView() && GuidanceClientController.getActiveEntityId() == entry.getKey();
            // Drop motors whose missile is gone, now guided, beyond 112 blocks, or whose channel was lost.
            if (entity == null || !entity.method_5805() || guiding || entry.getValue().isReleased() || entity.method_5858(client.field_1724) > 112.0D * 112.0D
                    || entry.getValue().needsRecovery(client.method_1483().method_4877(entry.getValue()))) {
                entry.getValue().release();
                client.method_1483().method_4870(entry.getValue());
                iterator.remove();
            }
        }

        for (final class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof GuidedMissileEntity && entity.method_5805() && !(entity.method_5858(client.field_1724) > 96.0D * 96.0D)
                    && (!GuidanceClientController.hasGuidanceView() || GuidanceClientController.getActiveEntityId() != entity.method_5628())
                    && !MOTORS.containsKey(entity.method_5628())) {
                // false selects ENGINE_LOOP and the settings that follow the missile.
                final MissileEngineSoundInstance sound = new MissileEngineSoundInstance(entity.method_5628(), false);
                MOTORS.put(entity.method_5628(), sound);
                client.method_1483().method_4873(sound);
            }
        }
    }
}
