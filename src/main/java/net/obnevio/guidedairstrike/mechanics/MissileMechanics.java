package net.obnevio.guidedairstrike.mechanics;

/**
 * Pure decisions for command ordering, collision sweep substeps, and
 * guidance link loss.
 */
public final class MissileMechanics {
    private MissileMechanics() {}

    /** The large forward window tolerates packet loss without accepting replayed or reordered commands. */
    public static boolean isOrderedCommand(int lastSequence, int sequence,
                                           int lastClientTick, int clientTick) {
        // Duplicates, sequence numbers going backward (including int wrap-around), jumps over 4096
        // and client ticks going backward are all rejected.
        return sequence > lastSequence
                && sequence - lastSequence <= 4096
                && clientTick >= lastClientTick;
    }

    public static int collisionSubsteps(double travelDistance, double maximumStep,
                                        int maximumSubsteps) {
        // Non-finite or non-positive travel still gets one substep.
        if (!Double.isFinite(travelDistance) || travelDistance <= 0.0D) return 1;
        // For example, travel 5 with step 2 gives ceil(2.5) = 3 substeps, capped by
        // maximumSubsteps but never below 1.
        int requested = (int) Math.ceil(travelDistance / Math.max(0.01D, maximumStep));
        return Math.max(1, Math.min(Math.max(1, maximumSubsteps), requested));
    }

    /** True when the controller is invalid, commands are stale, or the missile is out of range. */
    public static boolean hardLinkLoss(boolean validController, int commandAge,
                                       int commandLostTicks,
                                       double effectiveDistance,
                                       double maximumRange) {
        // Both limits are strict: an age equal to commandLostTicks or a distance equal to
        // maximumRange keeps the link.
        return !validController || commandAge > commandLostTicks
                || effectiveDistance > maximumRange;
    }
}
