/*
 * Defines the missile warhead types. Each pairs a string id and explosion power with a flight
 * profile, an arming delay in ticks and an explosion source type. The constructor packs its eight
 * flight parameters, in order, into a MissileFlightModel.Profile built once per constant. byId and
 * byIndex turn stored values back into a constant and fall back to STANDARD for anything unknown
 * or out of range.
 */
package net.obnevio.guidedairstrike.entity;

import net.obnevio.guidedairstrike.mechanics.MissileFlightModel;
import net.minecraft.class_1937;

public enum MissileWarhead {
    /**
     * Argument order is id, power, launch speed, cruise speed, acceleration, maximum yaw rate,
     * maximum pitch rate, maximum lateral acceleration, angular acceleration, angular damping,
     * arming ticks and source type.
     */
    STANDARD("standard", 7.0F, 0.85D, 1.45D, 0.016D, 5.2D, 4.7D, 0.190D, 0.72D, 0.92D, 6, class_1937.class_7867.field_40891),
    HIGH_YIELD("high_yield", 10.0F, 0.80D, 1.32D, 0.014D, 3.6D, 3.2D, 0.135D, 0.48D, 0.70D, 8, class_1937.class_7867.field_40891),
    /**
     * CLEAN has the lowest power but the highest speeds, turn rates and angular response, the
     * shortest arming time, and a source type different from the other two.
     */
    CLEAN("clean", 5.6F, 0.90D, 1.50D, 0.017D, 6.1D, 5.5D, 0.225D, 0.84D, 1.02D, 4, class_1937.class_7867.field_40888);

    private final String id;
    private final float explosionPower;
    private final MissileFlightModel.Profile flightProfile;
    private final int armingTicks;
    private final class_1937.class_7867 sourceType;

    MissileWarhead(String id, float explosionPower, double launchSpeed, double cruiseSpeed,
            double acceleration, double maximumYawRate, double maximumPitchRate,
            double maximumLateralAcceleration, double angularAcceleration,
            double angularDamping, int armingTicks, class_1937.class_7867 sourceType) {
        this.id = id;
        this.explosionPower = explosionPower;
        this.flightProfile = new MissileFlightModel.Profile(launchSpeed, cruiseSpeed, acceleration,
                maximumYawRate, maximumPitchRate, maximumLateralAcceleration, angularAcceleration,
                angularDamping);
        this.armingTicks = armingTicks;
        this.sourceType = sourceType;
    }

    public String getId() {
        return id;
    }

    public float getExplosionPower() {
        return explosionPower;
    }

    public MissileFlightModel.Profile getFlightProfile() {
        return flightProfile;
    }

    public int getArmingTicks() {
        return armingTicks;
    }

    public class_1937.class_7867 getSourceType() {
        return sourceType;
    }

    /**
     * A null or unrecognised id yields STANDARD, because equals on a constant's id never matches
     * null.
     */
    public static MissileWarhead byId(String id) {
        for (MissileWarhead warhead : values()) {
            if (warhead.id.equals(id)) {
                return warhead;
            }
        }
        return STANDARD;
    }

    /**
     * Negative or too-large indices yield STANDARD instead of throwing.
     */
    public static MissileWarhead byIndex(int index) {
        MissileWarhead[] values = values();
        return index >= 0 && index < values.length ? values[index] : STANDARD;
    }
}
