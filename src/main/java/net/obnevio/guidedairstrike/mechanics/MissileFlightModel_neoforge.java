/*
 * Provides a per-tick flight model for a missile locked into a dive. A `Profile` holds validated
 * limits, and a mutable `State` holds angles, turn rates, speed and the boost flag. `step`
 * advances a `State` by one tick from stick inputs in [-1, 1]. `stepDirect` turns target angles
 * into those inputs and delegates to `step`. The constructor and `step` keep pitch within 55 to 88
 * degrees and yaw within [-180, 180).
 */
package net.obnevio.guidedairstrike.mechanics;

public final class MissileFlightModel_neoforge {
    public static final double MIN_DIVE_PITCH = 55.0;
    public static final double MAX_DIVE_PITCH = 88.0;
    /**
     * Boost raises the target speed to 2.35 times cruise but cuts turn authority to 0.38.
     */
    public static final double BOOST_SPEED_MULTIPLIER = 2.35;
    public static final double BOOST_TURN_MULTIPLIER = 0.38;

    private MissileFlightModel_neoforge() {
    }

    public record Profile_neoforge(
            double launchSpeed,
            double cruiseSpeed,
            double acceleration,
            double maximumYawRate,
            double maximumPitchRate,
            double maximumLateralAcceleration,
            double angularAcceleration,
            double angularDamping
    ) {
        /**
         * Rejects any non-finite or non-positive value, and a cruise speed below the launch speed.
         */
        public Profile_neoforge {
            if (!Double.isFinite(launchSpeed)
                    || !Double.isFinite(cruiseSpeed)
                    || !Double.isFinite(acceleration)
                    || !Double.isFinite(maximumYawRate)
                    || !Double.isFinite(maximumPitchRate)
                    || !Double.isFinite(maximumLateralAcceleration)
                    || !Double.isFinite(angularAcceleration)
                    || !Double.isFinite(angularDamping)
                    || launchSpeed <= 0.0
                    || cruiseSpeed < launchSpeed
                    || acceleration <= 0.0
                    || maximumYawRate <= 0.0
                    || maximumPitchRate <= 0.0
                    || maximumLateralAcceleration <= 0.0
                    || angularAcceleration <= 0.0
                    || angularDamping <= 0.0) {
                throw new IllegalArgumentException("Invalid missile flight profile");
            }
        }
    }

    public static final class State_neoforge {
        public double yaw;
        public double pitch;
        public double yawRate;
        public double pitchRate;
        public double speed;
        public boolean boosted;

        /**
         * Cleans up the inputs: non-finite rates become 0, speed becomes at least 0.1, and a
         * non-finite pitch falls back to 72 before clamping.
         */
        public State_neoforge(double yaw, double pitch, double yawRate, double pitchRate, double speed) {
            this.yaw = wrapDegrees(yaw);
            this.pitch = clampDivePitch(pitch);
            this.yawRate = Double.isFinite(yawRate) ? yawRate : 0.0;
            this.pitchRate = Double.isFinite(pitchRate) ? pitchRate : 0.0;
            this.speed = Double.isFinite(speed) ? Math.max(0.1, speed) : 0.1;
        }

        public State_neoforge copy() {
            // The constructor does not take the boost flag, so it is copied separately.
            State_neoforge copy = new State_neoforge(this.yaw, this.pitch, this.yawRate, this.pitchRate, this.speed);
            copy.boosted = this.boosted;
            return copy;
        }
    }

    public static void step(State_neoforge state, Profile_neoforge profile, double yawInput, double pitchInput) {
        yawInput = finiteClamp(yawInput, -1.0, 1.0, 0.0);
        pitchInput = finiteClamp(pitchInput, -1.0, 1.0, 0.0);
        double authority = state.boosted ? BOOST_TURN_MULTIPLIER : 1.0;
        double targetSpeed = profile.cruiseSpeed() * (state.boosted ? BOOST_SPEED_MULTIPLIER : 1.0);
        // Boost acceleration is five times normal, with a floor of 0.095 per tick.
        double acceleration = state.boosted ? Math.max(0.095, profile.acceleration() * 5.0) : profile.acceleration();
        // Speed is clamped into [0.1, target] before moving toward the target. When boost ends,
        // speed therefore drops to cruise at once instead of slowing down. A non-finite speed
        // restarts at `launchSpeed`.
        state.speed = approach(finiteClamp(state.speed, 0.1, targetSpeed, profile.launchSpeed()), targetSpeed, acceleration);

        // Turn rate is limited by lateral acceleration divided by speed, in radians converted to
        // degrees. For example, 0.2 at speed 2 gives about 5.7 degrees per tick. The speed floor
        // of 0.25 avoids dividing by near zero.
        double lateralLimit = Math.toDegrees(profile.maximumLateralAcceleration() / Math.max(0.25, state.speed));
        double yawLimit = Math.min(profile.maximumYawRate(), lateralLimit) * authority;
        double pitchLimit = Math.min(profile.maximumPitchRate(), lateralLimit * 0.92) * authority;
        // Inputs below 0.015 count as released, so the rate eases toward 0 at the damping rate
        // instead of the acceleration rate.
        double yawStep = Math.abs(yawInput) < 0.015 ? profile.angularDamping() : profile.angularAcceleration();
        double pitchStep = Math.abs(pitchInput) < 0.015 ? profile.angularDamping() : profile.angularAcceleration();

        state.yawRate = approach(state.yawRate, yawInput * yawLimit, yawStep * authority);
        state.pitchRate = approach(state.pitchRate, pitchInput * pitchLimit, pitchStep * authority);
        // Clamped again because the limits shrink as speed rises or boost engages, which can leave
        // an earlier rate above the new limit.
        state.yawRate = clamp(state.yawRate, -yawLimit, yawLimit);
        state.pitchRate = clamp(state.pitchRate, -pitchLimit, pitchLimit);
        state.yaw = wrapDegrees(state.yaw + state.yawRate);
        state.pitch = clampDivePitch(state.pitch + state.pitchRate);
        // At a pitch stop, the rate pushing into the stop is zeroed so it does not build up
        // against the clamp.
        if ((state.pitch <= MIN_DIVE_PITCH && state.pitchRate < 0.0)
                || (state.pitch >= MAX_DIVE_PITCH && state.pitchRate > 0.0)) {
            state.pitchRate = 0.0;
        }
    }

    /**
     * Proportional steering: the angle error divided by one tick's maximum rate gives the input.
     * For example, a yaw error of 2 with a `maximumYawRate` of 5 gives 0.4, and an error of 10
     * saturates at 1.
     */
    public static void stepDirect(State_neoforge state, Profile_neoforge profile, double targetYaw, double targetPitch) {
        double yawError = wrapDegrees(targetYaw - state.yaw);
        double pitchError = clampDivePitch(targetPitch) - state.pitch;
        double authority = state.boosted ? BOOST_TURN_MULTIPLIER : 1.0;
        step(
                state,
                profile,
                clamp(yawError / Math.max(0.1, profile.maximumYawRate() * authority), -1.0, 1.0),
                clamp(pitchError / Math.max(0.1, profile.maximumPitchRate() * authority), -1.0, 1.0)
        );
    }

    public static double controlForAngle(double current, double target, double fullAuthorityError) {
        // Takes the wrapped difference, so going from 170 to -170 is an error of +20; with
        // `fullAuthorityError` 40 this gives 0.5.
        return clamp(wrapDegrees(target - current) / Math.max(1.0, fullAuthorityError), -1.0, 1.0);
    }

    public static double clampDivePitch(double pitch) {
        return finiteClamp(pitch, MIN_DIVE_PITCH, MAX_DIVE_PITCH, 72.0);
    }

    public static double approach(double value, double target, double amount) {
        return value < target ? Math.min(value + amount, target) : Math.max(value - amount, target);
    }

    /**
     * Java's `%` keeps the sign, so both ends need a fix: 370 becomes 10, 190 becomes -170, and
     * -190 becomes 170. The result lies in [-180, 180), and non-finite input gives 0.
     */
    public static double wrapDegrees(double value) {
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        double wrapped = value % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }

    public static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Replaces a non-finite value with the fallback before clamping.
     */
    private static double finiteClamp(double value, double minimum, double maximum, double fallback) {
        return clamp(Double.isFinite(value) ? value : fallback, minimum, maximum);
    }
}
