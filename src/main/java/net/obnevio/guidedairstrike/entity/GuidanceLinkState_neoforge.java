/*
 * Lists the four guidance link states; byIndex maps an ordinal back to a state and falls back to
 * LOST when the index is out of range.
 */
package net.obnevio.guidedairstrike.entity;

public enum GuidanceLinkState_neoforge {
    CONNECTED,
    WEAK,
    LOST,
    FAILSAFE;

    public static GuidanceLinkState_neoforge byIndex(int index) {
        GuidanceLinkState_neoforge[] values = values();
        return index >= 0 && index < values.length ? values[index] : LOST;
    }
}
