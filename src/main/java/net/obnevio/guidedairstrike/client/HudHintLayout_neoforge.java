/*
 * Integer helpers that place a block of HUD hint text toward the lower right of the screen,
 * clamped inside edge margins.
 */
package net.obnevio.guidedairstrike.client;

/** HUD hint placement proportional to the screen size, kept inside safety margins. */
public final class HudHintLayout_neoforge {
    public static final int ROW_STEP = 15;
    private HudHintLayout_neoforge() {}

    /**
     * One eighth of the extent, capped at 12: a width of 320 gives 12 and a width of 64 gives 8.
     */
    public static int margin(final int extent) {
        return Math.min(12, Math.max(0, extent / 8));
    }
    public static int wrapWidth(final int width) {
        return Math.max(1, width - margin(width) * 2);
    }
    public static int x(final int width, final int contentWidth) {
        final int margin = margin(width);
        return Math.max(margin, Math.min(Math.round(width * 0.71F), width - margin - contentWidth));
    }
    public static int y(final int height, final int rows, final int fontHeight) {
        final int margin = margin(height);
        final int contentHeight = Math.max(0, rows - 1) * ROW_STEP + fontHeight;
        // Example: height 240, three rows and font height 9 give content 39, preferred 180 and
        // limit 189, so y is 180.
        return Math.max(margin, Math.min(Math.round(height * 0.75F), height - margin - contentHeight));
    }
}
