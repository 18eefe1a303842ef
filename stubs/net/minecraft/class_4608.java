// Stand-in for Minecraft's overlay texture coordinates (the hurt and flash tint drawn over entities).
package net.minecraft;

public final class class_4608 {
    /** No tint: u 0 (no white flash) and v 10 (not hurt), packed as u | v << 16. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
