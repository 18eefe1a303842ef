/*
 * Each call to tick keeps at most one missile engine sound per nearby guided missile, using
 * MOTORS, keyed by entity id, as the only state shared between calls. A level change or missing
 * player stops and forgets every sound first. Entries whose missile is gone, dead, being steered
 * in the guidance view, released, too far or needing recovery are then removed. Finally, sounds
 * start for untracked missiles in range.
 */
package net.obnevio.guidedairstrike.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class PredatorWorldAudio_neoforge {
    private static final Map<Integer, MissileEngineSoundInstance_neoforge> MOTORS = new HashMap<>();
    /**
     * Held as Object and compared by reference only, so it just detects when the client switches
     * to another level or leaves one.
     */
    private static Object level;

    private PredatorWorldAudio_neoforge() {}

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Each sound is released and stopped before the map is cleared, so none keeps playing
        // after its entry is gone.
        if (level != minecraft.level || minecraft.player == null) {
            for (MissileEngineSoundInstance_neoforge sound : MOTORS.values()) {
                sound.release();
                minecraft.getSoundManager().stop(sound);
            }
            MOTORS.clear();
            level = minecraft.level;
        }
        if (minecraft.level == null || minecraft.player == null) return;

        Iterator<Map.Entry<Integer, MissileEngineSoundInstance_neoforge>> cleanup = MOTORS.entrySet().iterator();
        while (cleanup.hasNext()) {
            var entry = cleanup.next();
            Entity entity = minecraft.level.getEntity(entry.getKey());
            boolean driving = GuidanceClientController_neoforge.hasGuidanceView()
                    && GuidanceClientController_neoforge.getActiveEntityId() == entry.getKey();
            // Removal happens past 112 blocks but creation only within 96, so a missile at 100
            // blocks keeps its sound without restarting it at the boundary. If needsRecovery is
            // true, the entry is dropped here and the loop below recreates it in this same call if
            // the missile is still within 96 blocks.
            if (entity == null || !entity.isAlive() || driving || entry.getValue().isReleased()
                    || entity.distanceToSqr(minecraft.player) > 112.0D * 112.0D
                    || entry.getValue().needsRecovery(minecraft.getSoundManager().isActive(entry.getValue()))) {
                entry.getValue().release();
                minecraft.getSoundManager().stop(entry.getValue());
                // Removing through the iterator lets entries be deleted while the map is being
                // walked.
                cleanup.remove();
            }
        }
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof GuidedMissileEntity_neoforge) || !entity.isAlive()
                    || entity.distanceToSqr(minecraft.player) > 96.0D * 96.0D
                    || (GuidanceClientController_neoforge.hasGuidanceView()
                    && GuidanceClientController_neoforge.getActiveEntityId() == entity.getId())
                    || MOTORS.containsKey(entity.getId())) continue;
            MissileEngineSoundInstance_neoforge sound = new MissileEngineSoundInstance_neoforge(entity.getId(), false);
            MOTORS.put(entity.getId(), sound);
            minecraft.getSoundManager().play(sound);
        }
    }
}
