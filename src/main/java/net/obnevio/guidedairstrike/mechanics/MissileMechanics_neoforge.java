/*
 * Provides stateless checks for the guidance link: command ordering, the number of collision
 * substeps, and loss of the control link.
 */
package net.obnevio.guidedairstrike.mechanics;

public final class MissileMechanics_neoforge {
    private MissileMechanics_neoforge() {
    }

    /**
     * The sequence must rise strictly, by at most 4096, and client ticks must not go backwards.
     * Subtracting as a long avoids int overflow when `lastSequence` is negative.
     */
    public static boolean isOrderedCommand(int lastSequence, int sequence, int lastClientTick, int clientTick) {
        return sequence >= 0
                && clientTick >= 0
                && sequence > lastSequence
                && (long) sequence - lastSequence <= 4096L
                && clientTick >= lastClientTick;
    }

    public static int collisionSubsteps(double travelDistance, double maximumStep, int maximumSubsteps) {
        if (!Double.isFinite(travelDistance) || travelDistance <= 0.0) {
            return 1;
        }
        // For example, a travel of 5 with a step of 1.5 gives ceil(3.33), which is 4, capped by
        // `maximumSubsteps`. The step is floored at 0.01.
        int requested = (int) Math.ceil(travelDistance / Math.max(0.01, maximumStep));
        return Math.max(1, Math.min(Math.max(1, maximumSubsteps), requested));
    }

    public static boolean hardLinkLoss(
            boolean validController,
            int commandAge,
            int commandLostTicks,
            double effectiveDistance,
            double maximumRange
    ) {
        // A negative age or a non-finite distance counts as lost.
        return !validController
                || commandAge < 0
                || commandAge > commandLostTicks
                || !Double.isFinite(effectiveDistance)
                || effectiveDistance > maximumRange;
    }
}
