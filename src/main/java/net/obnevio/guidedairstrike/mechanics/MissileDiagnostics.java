/*
 * Keeps process-wide counters for missile commands, snapshots, collision substeps, chunk waits and
 * failsafes, which static methods bump and summary reads out. Atomic longs let any thread add to
 * them without locks, but summary reads each counter on its own, so the six values need not come
 * from a single moment.
 */
package net.obnevio.guidedairstrike.mechanics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters for missile command, snapshot, collision and failsafe events.
 */
public final class MissileDiagnostics {
    private static final AtomicLong ACCEPTED_COMMANDS = new AtomicLong();
    private static final AtomicLong REJECTED_COMMANDS = new AtomicLong();
    private static final AtomicLong SNAPSHOTS = new AtomicLong();
    private static final AtomicLong COLLISION_SUBSTEPS = new AtomicLong();
    private static final AtomicLong CHUNK_STALLS = new AtomicLong();
    private static final AtomicLong FAILSAFES = new AtomicLong();

    private MissileDiagnostics() {}

    public static void acceptedCommand() { ACCEPTED_COMMANDS.incrementAndGet(); }
    public static void rejectedCommand() { REJECTED_COMMANDS.incrementAndGet(); }
    public static void snapshot()        { SNAPSHOTS.incrementAndGet(); }
    /**
     * Negative counts are clamped to zero, so the substep total never goes down; for example, -3
     * adds 0.
     */
    public static void collisionSubsteps(int count) { COLLISION_SUBSTEPS.addAndGet(Math.max(0, count)); }
    public static void chunkStall()      { CHUNK_STALLS.incrementAndGet(); }
    public static void failsafe()        { FAILSAFES.incrementAndGet(); }

    public static String summary() {
        // Commands print as accepted then rejected, so 5 accepted and 2 rejected gives
        // "commands=5/2".
        return "commands=" + ACCEPTED_COMMANDS.get() + "/" + REJECTED_COMMANDS.get()
                + ", snapshots=" + SNAPSHOTS.get()
                + ", collision steps=" + COLLISION_SUBSTEPS.get()
                + ", chunk waits=" + CHUNK_STALLS.get()
                + ", failsafes=" + FAILSAFES.get();
    }
}
