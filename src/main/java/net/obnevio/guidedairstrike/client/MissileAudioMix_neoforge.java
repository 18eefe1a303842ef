/*
 * Maps speed and boost to target volume and pitch for the engine loops, where first picks the
 * guidance-view curve, and approach eases the playing values toward those targets.
 */
package net.obnevio.guidedairstrike.client;

/** Volume and pitch of the missile engine loops, driven by speed and boost. */
public final class MissileAudioMix_neoforge {
    private MissileAudioMix_neoforge() {}

    public static float volume(final boolean first, final boolean boosting, final double speed) {
        // Load runs from 0 at speed 0.65 to 1 at 3.85; speed 2.25 gives load 0.5, so volume 0.14
        // when first and 0.49 otherwise, plus the boost term.
        final float load = clamp((float)(finite(speed) - 0.65D) / 3.2F, 0.0F, 1.0F);
        return first
                ? 0.075F + 0.13F * load + (boosting ? 0.09F : 0.0F)
                : 0.38F + 0.22F * load + (boosting ? 0.22F : 0.0F);
    }

    public static float pitch(final boolean first, final boolean boosting, final double speed) {
        final float load = clamp((float) finite(speed) / 4.5F, 0.0F, 1.0F);
        return (first ? 0.83F : 0.79F) + 0.20F * load + (boosting ? (first ? 0.14F : 0.085F) : 0.0F);
    }

    /** Small nonphysical Doppler factor, clamped to 0.8 - 1.2. */
    public static float doppler(final double radialSpeedTowardListener) {
        if (!Double.isFinite(radialSpeedTowardListener)) return 1.0F;
        // The speed is clamped to ±5 before the ratio: 2.5 gives 0.833, while 5 gives 0.714 and is
        // raised to 0.80.
        return clamp((float) (12.5D / (12.5D + Math.max(-5.0D, Math.min(5.0D, radialSpeedTowardListener)))), 0.80F, 1.20F);
    }

    public static float approach(final float current, final float target) {
        // Covers 16 percent of the gap per call: 0.01 heading to 0.71 becomes 0.122.
        return current + (target - current) * 0.16F;
    }

    /**
     * NaN, infinite and negative speeds all count as zero.
     */
    private static double finite(final double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    private static float clamp(final float value, final float lower, final float upper) {
        return Math.max(lower, Math.min(upper, value));
    }
}
