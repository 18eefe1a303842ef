/*
 * Keeps process-wide counters of missile guidance events, using atomics so any thread can
 * increment them. `summary` reports them all as one line. The counters only grow; this class never
 * resets them.
 */
package net.obnevio.guidedairstrike.mechanics;

import java.util.concurrent.atomic.AtomicLong;

public final class MissileDiagnostics_neoforge {
    private static final AtomicLong ACCEPTED_COMMANDS = new AtomicLong();
    private static final AtomicLong REJECTED_COMMANDS = new AtomicLong();
    private static final AtomicLong SNAPSHOTS = new AtomicLong();
    private static final AtomicLong COLLISION_SUBSTEPS = new AtomicLong();
    private static final AtomicLong CHUNK_STALLS = new AtomicLong();
    private static final AtomicLong FAILSAFES = new AtomicLong();

    private MissileDiagnostics_neoforge() {
    }

    public static void acceptedCommand() {
        ACCEPTED_COMMANDS.incrementAndGet();
    }

    public static void rejectedCommand() {
        REJECTED_COMMANDS.incrementAndGet();
    }

    public static void snapshot() {
        SNAPSHOTS.incrementAndGet();
    }

    /**
     * A negative count adds zero, so the total cannot go down.
     */
    public static void collisionSubsteps(int count) {
        COLLISION_SUBSTEPS.addAndGet(Math.max(0, count));
    }

    public static void chunkStall() {
        CHUNK_STALLS.incrementAndGet();
    }

    public static void failsafe() {
        FAILSAFES.incrementAndGet();
    }

    public static String summary() {
        // Commands are shown as accepted/rejected, for example "commands=120/3".
        return "commands=" + ACCEPTED_COMMANDS.get() + "/" + REJECTED_COMMANDS.get()
                + ", snapshots=" + SNAPSHOTS.get()
                + ", collision steps=" + COLLISION_SUBSTEPS.get()
                + ", chunk waits=" + CHUNK_STALLS.get()
                + ", failsafes=" + FAILSAFES.get();
    }
}
