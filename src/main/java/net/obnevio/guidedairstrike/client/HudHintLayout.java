package net.obnevio.guidedairstrike.client;

/** Placement helpers for the HUD hint. */
public final class HudHintLayout {
    /** Vertical distance between hint rows. */
    public static final int ROW_STEP = 15;

    private HudHintLayout() {}

    /** Edge margin: one eighth of the extent, at most 12. */
    public static int margin(int extent) {
        // The result stays in 0..12: width 64 gives 8, width 200 gives 12, and a negative extent
        // gives 0.
        return Math.min(12, Math.max(0, extent / 8));
    }

    public static int wrapWidth(int width) {
        // The result is never below 1, even for widths of 0 or 1.
        return Math.max(1, width - margin(width) * 2);
    }

    public static int x(int width, int contentWidth) {
        int margin = margin(width);
        // Prefers 71% across but pulls left so content ends at the margin. Width 320 with content
        // 100 gives min(227, 208) = 208. Too-wide content is pinned at the margin.
        return Math.max(margin, Math.min(Math.round(width * 0.71F), width - margin - contentWidth));
    }

    public static int y(int height, int rows, int fontHeight) {
        int margin = margin(height);
        // Zero rows count as one. For example, 3 rows with font height 9 give 2*15+9 = 39.
        int contentHeight = Math.max(0, rows - 1) * ROW_STEP + fontHeight;
        return Math.max(margin, Math.min(Math.round(height * 0.75F), height - margin - contentHeight));
    }
}
