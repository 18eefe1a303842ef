/*
 * Engine loop bound to one missile entity id. With first set, the default, it plays the guidance
 * loop for the active guidance view. Otherwise it follows the missile's position. Each tick either
 * releases the sound, because the level, the missile or the matching guidance view is gone, or
 * refreshes speed and boost and eases volume and pitch toward the MissileAudioMix_neoforge
 * targets. Its owner polls needsRecovery and calls release.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.obnevio.guidedairstrike.registry.ModSounds_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Looping engine sound that follows a missile, or the active guidance view when first is set. */
public final class MissileEngineSoundInstance_neoforge extends AbstractTickableSoundInstance {
    private final int entityId;
    private final boolean first;
    /**
     * Once set by release it is never cleared, so every later tick just releases again.
     */
    private boolean released;
    /**
     * Counts back-to-back needsRecovery calls with no native channel; one call that sees a channel
     * puts it back to zero.
     */
    private int missingChannelTicks;

    public MissileEngineSoundInstance_neoforge(final int entityId) {
        this(entityId, true);
    }

    public MissileEngineSoundInstance_neoforge(final int entityId, final boolean first) {
        super((first ? ModSounds_neoforge.GUIDANCE_LOOP : ModSounds_neoforge.ENGINE_LOOP).get(), SoundSource.PLAYERS, RandomSource.create());
        this.entityId = entityId;
        this.first = first;
        this.looping = true;
        this.delay = 0;
        this.relative = first;
        this.attenuation = first ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;
        // The tiny starting volume lets approach fade the loop in over the first ticks.
        this.volume = 0.01F;
        this.pitch = 0.85F;
    }

    public boolean isReleased() { return released; }

    /** Reports a lost channel only after it has been missing for more than 12 ticks. */
    public boolean needsRecovery(final boolean nativeSoundActive) {
        if (released) return false;
        if (nativeSoundActive) { missingChannelTicks = 0; return false; }
        // Thirteen missing calls in a row are needed; the twelfth still returns false.
        return ++missingChannelTicks > 12;
    }

    public void release() {
        released = true;
        stop();
    }

    @Override
    public void tick() {
        final Minecraft client = Minecraft.getInstance();
        // This also catches ticks after release, which only call release again.
        if (client.level == null || released) {
            release();
            return;
        }

        final double speed;
        final boolean boosting;
        float passingShift = 1.0F;
        if (first) {
            if (!GuidanceClientController_neoforge.hasGuidanceView() || GuidanceClientController_neoforge.getActiveEntityId() != entityId) {
                release();
                return;
            }
            // Guidance mode keeps x, y and z at zero instead of following the entity, and takes
            // speed and boost from GuidanceClientController_neoforge.
            x = 0.0D;
            y = 0.0D;
            z = 0.0D;
            speed = GuidanceClientController_neoforge.getCurrentSpeed();
            boosting = GuidanceClientController_neoforge.isBoosting();
        } else {
            final Entity entity = client.level.getEntity(entityId);
            if (!(entity instanceof GuidedMissileEntity_neoforge missile) || !entity.isAlive()
                    || GuidanceClientController_neoforge.hasGuidanceView() && GuidanceClientController_neoforge.getActiveEntityId() == entityId) {
                release(); // Missile gone, dead, or now shown through the guidance view.
                return;
            }
            x = entity.getX();
            y = entity.getY();
            z = entity.getZ();
            speed = entity.getDeltaMovement().length();
            boosting = missile.isBoosting();
            // Without a player there is no listener offset, so passingShift stays 1.
            if (client.player != null) {
                final double rx = x - client.player.getX();
                final double ry = y - client.player.getY();
                final double rz = z - client.player.getZ();
                final double distance = Math.sqrt(rx * rx + ry * ry + rz * rz);
                // Distances of 0.1 or less skip the division and leave the shift at 1.
                if (distance > 0.1D) {
                    final Vec3 velocity = entity.getDeltaMovement();
                    // Velocity projected onto the player-to-missile direction: positive means
                    // receding, which lowers the factor (for example, 2.5 gives about 0.83).
                    final double radialSpeed = (velocity.x * rx + velocity.y * ry + velocity.z * rz) / distance;
                    passingShift = MissileAudioMix_neoforge.doppler(radialSpeed);
                }
            }
        }
        volume = MissileAudioMix_neoforge.approach(volume, MissileAudioMix_neoforge.volume(first, boosting, speed));
        // Only pitch is multiplied by the shift before easing; volume ignores it.
        pitch = MissileAudioMix_neoforge.approach(pitch, MissileAudioMix_neoforge.pitch(first, boosting, speed) * passingShift);
    }
}
