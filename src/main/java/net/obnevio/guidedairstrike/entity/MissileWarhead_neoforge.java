/*
 * Holds the same warhead table for the NeoForge side, with identical ids, powers, flight
 * parameters and arming ticks, expressed in Level.ExplosionInteraction and
 * MissileFlightModel_neoforge types. Each constant builds its Profile_neoforge once from the eight
 * flight parameters in constructor order. Lookups by id or by index fall back to STANDARD.
 */
package net.obnevio.guidedairstrike.entity;

import net.obnevio.guidedairstrike.mechanics.MissileFlightModel_neoforge;
import net.minecraft.world.level.Level;

public enum MissileWarhead_neoforge {
    STANDARD("standard", 7.0F, 0.85D, 1.45D, 0.016D, 5.2D, 4.7D, 0.190D, 0.72D, 0.92D, 6, Level.ExplosionInteraction.TNT),
    /**
     * HIGH_YIELD has the largest blast but the lowest speeds, turn rates and angular response, and
     * the longest arming delay of the three.
     */
    HIGH_YIELD("high_yield", 10.0F, 0.80D, 1.32D, 0.014D, 3.6D, 3.2D, 0.135D, 0.48D, 0.70D, 8, Level.ExplosionInteraction.TNT),
    /**
     * CLEAN uses ExplosionInteraction.NONE, while the other two use TNT.
     */
    CLEAN("clean", 5.6F, 0.90D, 1.50D, 0.017D, 6.1D, 5.5D, 0.225D, 0.84D, 1.02D, 4, Level.ExplosionInteraction.NONE);

    private final String id;
    private final float explosionPower;
    private final MissileFlightModel_neoforge.Profile_neoforge flightProfile;
    private final int armingTicks;
    private final Level.ExplosionInteraction sourceType;

    MissileWarhead_neoforge(String id, float explosionPower, double launchSpeed, double cruiseSpeed,
            double acceleration, double maximumYawRate, double maximumPitchRate,
            double maximumLateralAcceleration, double angularAcceleration,
            double angularDamping, int armingTicks, Level.ExplosionInteraction sourceType) {
        this.id = id;
        this.explosionPower = explosionPower;
        this.flightProfile = new MissileFlightModel_neoforge.Profile_neoforge(launchSpeed, cruiseSpeed, acceleration,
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

    public MissileFlightModel_neoforge.Profile_neoforge getFlightProfile() {
        return flightProfile;
    }

    public int getArmingTicks() {
        return armingTicks;
    }

    public Level.ExplosionInteraction getSourceType() {
        return sourceType;
    }

    /**
     * Scans the three constants in order; a null or unknown id gives STANDARD.
     */
    public static MissileWarhead_neoforge byId(String id) {
        for (MissileWarhead_neoforge warhead : values()) {
            if (warhead.id.equals(id)) {
                return warhead;
            }
        }
        return STANDARD;
    }

    /**
     * Out-of-range indices, including negative ones, give STANDARD.
     */
    public static MissileWarhead_neoforge byIndex(int index) {
        MissileWarhead_neoforge[] values = values();
        return index >= 0 && index < values.length ? values[index] : STANDARD;
    }
}
