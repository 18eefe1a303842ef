/*
 * Static formulas turning missile speed and boost state into volume, pitch and Doppler factors,
 * plus smoothing toward a target value.
 */
package net.obnevio.guidedairstrike.client;

/** Loudness, pitch and Doppler formulas for missile audio. */
public final class MissileAudioMix {
    private MissileAudioMix() {
    }

    public static float volume(boolean controlling, boolean boosted, double speed) {
        // Zero at speed 0.65 or below, full at 3.85; speed 2.25 gives 0.5.
        float speedAmount = clamp((float) (finite(speed) - 0.65D) / 3.20F, 0.0F, 1.0F);
        return controlling
                ? 0.075F + 0.130F * speedAmount + (boosted ? 0.090F : 0.0F)
                : 0.380F + 0.220F * speedAmount + (boosted ? 0.220F : 0.0F);
    }

    public static float pitch(boolean controlling, boolean boosted, double speed) {
        // Rises linearly to full at speed 4.5.
        float speedAmount = clamp((float) finite(speed) / 4.50F, 0.0F, 1.0F);
        return (controlling ? 0.830F : 0.790F) + 0.200F * speedAmount
                + (boosted ? (controlling ? 0.140F : 0.085F) : 0.0F);
    }

    /** Pitch factor for a signed radial speed, clamped to 0.8 to 1.2. */
    public static float doppler(double radialVelocity) {
        if (!Double.isFinite(radialVelocity)) {
            return 1.0F;
        }
        // Limiting to ±5 keeps the denominator at least 7.5, so it stays positive; positive
        // (receding) speeds lower the pitch.
        double clamped = Math.max(-5.0D, Math.min(5.0D, radialVelocity));
        return clamp((float) (12.5D / (12.5D + clamped)), 0.80F, 1.20F);
    }

    public static float approach(float current, float target) {
        // Closes 16% of the gap per call, e.g. 1.0 toward 2.0 gives 1.16.
        return current + (target - current) * 0.16F;
    }

    private static double finite(double value) {
        // NaN, infinite and negative speeds all count as 0.
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
