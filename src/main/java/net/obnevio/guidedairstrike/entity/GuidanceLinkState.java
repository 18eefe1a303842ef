/*
 * Orders guidance link states; byIndex maps out-of-range indexes, including negatives, to LOST.
 */
package net.obnevio.guidedairstrike.entity;

public enum GuidanceLinkState {
    CONNECTED,
    WEAK,
    LOST,
    FAILSAFE;

    public static GuidanceLinkState byIndex(int index) {
        GuidanceLinkState[] values = values();
        return index >= 0 && index < values.length ? values[index] : LOST;
    }
}
