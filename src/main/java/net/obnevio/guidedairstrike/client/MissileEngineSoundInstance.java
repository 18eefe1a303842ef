/*
 * A tickable loop tied to one missile entity id. With controlling false, which PredatorWorldAudio
 * uses for nearby missiles, it follows the missile. The single-argument constructor sets
 * controlling, so the loop plays for the guidance view. Each method_16896 call either releases the
 * sound, once the world, the missile or the matching guidance view is gone, or eases field_5442
 * and field_5441 toward the MissileAudioMix targets. The owner calls needsRecovery and release
 * from outside.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.registry.ModSounds;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** Looping engine sound that follows a missile, or the active guidance view when controlling is set. */
public final class MissileEngineSoundInstance extends class_1101 {
    private final int entityId;
    private final boolean controlling;
    /**
     * Set by release and never cleared, so a released instance stays inert.
     */
    private boolean released;
    /**
     * Consecutive needsRecovery calls that saw no native channel; any call that sees one resets
     * it.
     */
    private int missingChannelTicks;

    public MissileEngineSoundInstance(final int entityId) {
        this(entityId, true);
    }

    public MissileEngineSoundInstance(final int entityId, final boolean controlling) {
        // When controlling is set, GUIDANCE_LOOP plays; otherwise ENGINE_LOOP plays.
        super((controlling ? ModSounds.GUIDANCE_LOOP : ModSounds.ENGINE_LOOP).get(), class_3419.field_15248, class_5819.method_43047());
        this.entityId = entityId;
        this.controlling = controlling;
        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_18936 = controlling;
        this.field_5440 = controlling ? class_1113.class_1114.field_5478 : class_1113.class_1114.field_5476;
        // Starts almost silent so the first ticks fade in through approach rather than jumping.
        this.field_5442 = 0.01F;
        this.field_5441 = 0.85F;
    }

    public boolean isReleased() { return released; }

    /** Reports a lost channel only after it has been missing for more than 12 ticks. */
    public boolean needsRecovery(final boolean nativeSoundActive) {
        if (released) return false;
        if (nativeSoundActive) { missingChannelTicks = 0; return false; }
        // With no channel for 13 calls in a row, this returns true on the 13th; the 12 before it
        // return false.
        return ++missingChannelTicks > 12;
    }

    public void release() {
        released = true;
        method_24876();
    }

    @Override
    public void method_16896() {
        final class_310 client = class_310.method_1551();
        // Every call after release also lands here, so later calls only repeat the release.
        if (client.field_1687 == null || released) {
            release();
            return;
        }

        final double speed;
        final boolean boosting;
        float passingShift = 1.0F;
        if (controlling) {
            if (!GuidanceClientController.hasGuidanceView() || GuidanceClientController.getActiveEntityId() != entityId) {
                release();
                return;
            }
            // In guidance mode these fields are zeroed rather than tracking an entity, and speed
            // and boost come from GuidanceClientController.
            field_5439 = 0.0D;
            field_5450 = 0.0D;
            field_5449 = 0.0D;
            speed = GuidanceClientController.getCurrentSpeed();
            boosting = GuidanceClientController.isBoosting();
        } else {
            final class_1297 entity = client.field_1687.method_8469(entityId);
            if (!(entity instanceof GuidedMissileEntity missile) || !entity.method_5805()
                    || GuidanceClientController.hasGuidanceView() && GuidanceClientController.getActiveEntityId() == entityId) {
                release(); // Missile gone, dead, or now shown through the guidance view.
                return;
            }
            field_5439 = entity.method_23317();
            field_5450 = entity.method_23318();
            field_5449 = entity.method_23321();
            speed = entity.method_18798().method_1033();
            boosting = missile.isBoosting();
            // The passing shift needs a player; without one it stays 1.
            if (client.field_1724 != null) {
                final double rx = field_5439 - client.field_1724.method_23317();
                final double ry = field_5450 - client.field_1724.method_23318();
                final double rz = field_5449 - client.field_1724.method_23321();
                final double distance = Math.sqrt(rx * rx + ry * ry + rz * rz);
                // Below 0.1 the offset is too short to divide by safely, so the shift stays 1.
                if (distance > 0.1D) {
                    final class_243 velocity = entity.method_18798();
                    // Projects the velocity onto the player-to-missile offset: a positive value
                    // means the missile is moving away, which lowers doppler's factor (2.5 gives
                    // about 0.83).
                    final double radialSpeed = (velocity.field_1352 * rx + velocity.field_1351 * ry + velocity.field_1350 * rz) / distance;
                    passingShift = MissileAudioMix.doppler(radialSpeed);
                }
            }
        }
        field_5442 = MissileAudioMix.approach(field_5442, MissileAudioMix.volume(controlling, boosting, speed));
        // The shift scales only the pitch target, and both values then close 16 percent of their
        // gap.
        field_5441 = MissileAudioMix.approach(field_5441, MissileAudioMix.pitch(controlling, boosting, speed) * passingShift);
    }
}
