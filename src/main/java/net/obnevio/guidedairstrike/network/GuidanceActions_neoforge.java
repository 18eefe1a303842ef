/*
 * Packs pilot actions into an int, with one bit per action.
 */
package net.obnevio.guidedairstrike.network;

/**
 * Bit flags for pilot guidance actions.
 */
public final class GuidanceActions_neoforge
{
    public static final int NONE = 0;
    public static final int ABORT = 1;
    public static final int DETONATE = 1 << 1;
    public static final int BOOST = 1 << 2;
    /**
     * VALID_MASK is 7, which covers all three bits.
     */
    public static final int VALID_MASK = ABORT | DETONATE | BOOST;

    private GuidanceActions_neoforge() {}

    /**
     * True when any bit of flag is set in actions; for example, has(5, DETONATE) gives 5 & 2 = 0,
     * so it is false.
     */
    public static boolean has(int actions, int flag)
    {
        return (actions & flag) != NONE;
    }
}
