/*
 * Advances a missile's heading and speed by one tick within a fixed airframe envelope. step clamps
 * the stick inputs and eases speed toward cruise speed, or boosted cruise speed. It caps each turn
 * rate by a per-axis maximum and by lateral acceleration divided by speed, then moves yaw (wrapped
 * to [-180, 180)) and pitch (held in the dive band). stepDirect and controlForAngle turn an
 * absolute target angle into the same [-1, 1] inputs. Profile holds validated, immutable limits,
 * while step changes a State in place, so callers who need a snapshot take copy() first.
 */
package net.obnevio.guidedairstrike.mechanics;

import java.util.Objects;

/** Pure missile airframe integration. */
public final class MissileFlightModel {

    /**
     * Pitch stays in this band wherever it is set here: in State's constructor, in step, and for
     * stepDirect's target. A non-finite pitch falls back to 72.
     */
    public static final double MIN_DIVE_PITCH = 55.0D;
    public static final double MAX_DIVE_PITCH = 88.0D;

    /**
     * Boost multiplies the target speed by 2.35 and scales both rate limits and angular
     * acceleration by 0.38, trading agility for speed.
     */
    public static final double BOOST_SPEED_MULTIPLIER = 2.35D;
    public static final double BOOST_TURN_MULTIPLIER = 0.38D;

    private MissileFlightModel() {}

    /**
     * Non-finite inputs become 0, meaning no command. Speed is settled first because the turn
     * limits below depend on the new speed.
     */
    public static void step(State state, Profile profile, double yawInput, double pitchInput) {
        yawInput = finiteClamp(yawInput, -1.0D, 1.0D, 0.0D);
        pitchInput = finiteClamp(pitchInput, -1.0D, 1.0D, 0.0D);
        final double control = state.boosted ? BOOST_TURN_MULTIPLIER : 1.0D;
        final double targetSpeed = profile.cruiseSpeed()
                * (state.boosted ? BOOST_SPEED_MULTIPLIER : 1.0D);
        // Boosted acceleration is five times the profile value, but never below 0.095 per tick.
        // For example, 0.01 gives max(0.095, 0.05) = 0.095.
        final double acceleration = state.boosted
                ? Math.max(0.095D, profile.acceleration() * 5.0D) : profile.acceleration();
        // Speed is clamped into [0.1, targetSpeed] before it is eased, and a non-finite speed
        // restarts at launch speed. Clearing boost therefore drops speed to cruise in one tick:
        // with cruise 2, a speed of 4.7 is clamped to 2.
        state.speed = approach(finiteClamp(
                state.speed, 0.1D, targetSpeed, profile.launchSpeed()), targetSpeed, acceleration);

        // Lateral acceleration over speed gives the turn rate in radians per tick. Flooring speed
        // at 0.25 keeps that rate bounded near zero speed. For example, 0.1 / 2 = 0.05 rad, about
        // 2.86°.
        final double structurallyAvailableTurn = Math.toDegrees(
                profile.maximumLateralAcceleration() / Math.max(0.25D, state.speed));
        final double speedLimitedTurn = Math.min(profile.maximumYawRate(), structurallyAvailableTurn);
        final double yawLimit = speedLimitedTurn * control;
        // Pitch gets slightly less of the available turn than yaw.
        final double pitchLimit = Math.min(profile.maximumPitchRate(),
                structurallyAvailableTurn * 0.92D) * control;
        // Inside the 0.015 deadband the rate relaxes toward zero at the damping rate rather than
        // the command rate.
        final double yawAngularAcceleration = Math.abs(yawInput) < 0.015D
                ? profile.angularDamping() : profile.angularAcceleration();
        final double pitchAngularAcceleration = Math.abs(pitchInput) < 0.015D
                ? profile.angularDamping() : profile.angularAcceleration();
        state.yawRate = approach(state.yawRate,
                yawInput * yawLimit, yawAngularAcceleration * control);
        state.pitchRate = approach(state.pitchRate,
                pitchInput * pitchLimit, pitchAngularAcceleration * control);
        // The limits can shrink between ticks, for example as speed rises or boost engages. This
        // clamp cuts an old rate that approach alone would only reduce gradually.
        state.yawRate = clamp(state.yawRate, -yawLimit, yawLimit);
        state.pitchRate = clamp(state.pitchRate, -pitchLimit, pitchLimit);

        state.yaw = wrapDegrees(state.yaw + state.yawRate);
        state.pitch = clampDivePitch(state.pitch + state.pitchRate);
        if ((state.pitch <= MIN_DIVE_PITCH && state.pitchRate < 0.0D)
                || (state.pitch >= MAX_DIVE_PITCH && state.pitchRate > 0.0D)) {
            // Limit contact consumes the pitch rate pushing into the limit.
            state.pitchRate = 0.0D;
        }
    }

    /** Convert an absolute target direction into bounded airframe-rate commands. */
    public static void stepDirect(State state, Profile profile, double targetYaw,
            double targetPitch) {
        // Wrapping makes the error take the short way round. With target 170 and yaw -170, the raw
        // 340 becomes -20.
        final double yawError = wrapDegrees(targetYaw - state.yaw);
        final double pitchError = clampDivePitch(targetPitch) - state.pitch;
        final double authority = state.boosted ? BOOST_TURN_MULTIPLIER : 1.0D;
        // The error is divided by one tick's maximum rate, so an error of one tick's worth or more
        // commands full input. With a max yaw rate of 4 and no boost, an error of 2 gives 0.5. The
        // 0.1 floor keeps the divisor from nearing zero.
        final double yawScale = Math.max(0.1D, profile.maximumYawRate() * authority);
        final double pitchScale = Math.max(0.1D, profile.maximumPitchRate() * authority);
        step(state, profile, clamp(yawError / yawScale, -1.0D, 1.0D),
                clamp(pitchError / pitchScale, -1.0D, 1.0D));
    }

    /** Map the wrapped angle error to a control input in [-1, 1]. */
    public static double controlForAngle(double current, double target,
            double fullAuthorityError) {
        final double error = wrapDegrees(target - current);
        // fullAuthorityError is floored at 1 degree, so zero or negative values still give a
        // bounded ratio.
        return clamp(error / Math.max(1.0D, fullAuthorityError), -1.0D, 1.0D);
    }

    public static double clampDivePitch(double pitch) {
        return finiteClamp(pitch, MIN_DIVE_PITCH, MAX_DIVE_PITCH, 72.0D);
    }

    /**
     * Moves value toward target by amount and stops exactly at target instead of overshooting.
     */
    public static double approach(double value, double target, double amount) {
        return value < target
                ? Math.min(value + amount, target)
                : Math.max(value - amount, target);
    }

    public static double wrapDegrees(double value) {
        if (!Double.isFinite(value)) return 0.0D;
        // Java's % keeps the sign of the dividend, so the result lies in (-360, 360) and the two
        // shifts below bring it into [-180, 180). For example, 190 becomes -170 and -190 becomes
        // 170.
        value %= 360.0D;
        if (value >= 180.0D) value -= 360.0D;
        if (value < -180.0D) value += 360.0D;
        return value;
    }

    public static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * NaN or infinity is replaced by fallback before clamping, and the fallback is clamped as
     * well.
     */
    private static double finiteClamp(double value, double minimum, double maximum,
            double fallback) {
        return clamp(Double.isFinite(value) ? value : fallback, minimum, maximum);
    }

    /** Rotational and translational envelopes of the missile airframe. */
    public static final class Profile {
        private final double launchSpeed;
        private final double cruiseSpeed;
        private final double acceleration;
        private final double maximumYawRate;
        private final double maximumPitchRate;
        private final double maximumLateralAcceleration;
        private final double angularAcceleration;
        private final double angularDamping;

        public Profile(double launchSpeed, double cruiseSpeed, double acceleration,
                double maximumYawRate, double maximumPitchRate,
                double maximumLateralAcceleration, double angularAcceleration,
                double angularDamping) {
            // Every limit must be finite and positive, and cruise speed may not be below launch
            // speed. This guarantees the divisions and rate limits in step work with positive
            // values.
            if (!Double.isFinite(launchSpeed)
                    || !Double.isFinite(cruiseSpeed)
                    || !Double.isFinite(acceleration)
                    || !Double.isFinite(maximumYawRate)
                    || !Double.isFinite(maximumPitchRate)
                    || !Double.isFinite(maximumLateralAcceleration)
                    || !Double.isFinite(angularAcceleration)
                    || !Double.isFinite(angularDamping)
                    || launchSpeed <= 0.0D || cruiseSpeed < launchSpeed || acceleration <= 0.0D
                    || maximumYawRate <= 0.0D || maximumPitchRate <= 0.0D
                    || maximumLateralAcceleration <= 0.0D
                    || angularAcceleration <= 0.0D || angularDamping <= 0.0D) {
                throw new IllegalArgumentException("Invalid missile flight profile");
            }
            this.launchSpeed = launchSpeed;
            this.cruiseSpeed = cruiseSpeed;
            this.acceleration = acceleration;
            this.maximumYawRate = maximumYawRate;
            this.maximumPitchRate = maximumPitchRate;
            this.maximumLateralAcceleration = maximumLateralAcceleration;
            this.angularAcceleration = angularAcceleration;
            this.angularDamping = angularDamping;
        }

        public double launchSpeed() { return launchSpeed; }
        public double cruiseSpeed() { return cruiseSpeed; }
        public double acceleration() { return acceleration; }
        public double maximumYawRate() { return maximumYawRate; }
        public double maximumPitchRate() { return maximumPitchRate; }
        public double maximumLateralAcceleration() { return maximumLateralAcceleration; }
        public double angularAcceleration() { return angularAcceleration; }
        public double angularDamping() { return angularDamping; }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof Profile)) return false;
            final Profile other = (Profile) object;
            return Double.compare(launchSpeed, other.launchSpeed) == 0
                    && Double.compare(cruiseSpeed, other.cruiseSpeed) == 0
                    && Double.compare(acceleration, other.acceleration) == 0
                    && Double.compare(maximumYawRate, other.maximumYawRate) == 0
                    && Double.compare(maximumPitchRate, other.maximumPitchRate) == 0
                    && Double.compare(maximumLateralAcceleration,
                    other.maximumLateralAcceleration) == 0
                    && Double.compare(angularAcceleration, other.angularAcceleration) == 0
                    && Double.compare(angularDamping, other.angularDamping) == 0;
        }

        @Override
        public int hashCode() {
            // Hashes the same eight fields that equals compares, keeping the two consistent.
            return Objects.hash(launchSpeed, cruiseSpeed, acceleration, maximumYawRate,
                    maximumPitchRate, maximumLateralAcceleration, angularAcceleration,
                    angularDamping);
        }
    }

    /**
     * The fields are public and mutable, and only the constructor sanitizes them. step itself
     * re-sanitizes only speed and pitch on each tick. boosted starts false.
     */
    public static final class State {
        public double yaw;
        public double pitch;
        public double yawRate;
        public double pitchRate;
        public double speed;
        public boolean boosted;

        public State(double yaw, double pitch, double yawRate, double pitchRate, double speed) {
            this.yaw = wrapDegrees(yaw);
            this.pitch = clampDivePitch(pitch);
            this.yawRate = Double.isFinite(yawRate) ? yawRate : 0.0D;
            this.pitchRate = Double.isFinite(pitchRate) ? pitchRate : 0.0D;
            this.speed = Double.isFinite(speed) ? Math.max(0.1D, speed) : 0.1D;
        }

        /**
         * The copy goes back through the constructor, which re-sanitizes the values. boosted is
         * set separately because the constructor does not take it.
         */
        public State copy() {
            final State copy = new State(yaw, pitch, yawRate, pitchRate, speed);
            copy.boosted = boosted;
            return copy;
        }
    }
}
