// Stand-in for Minecraft's GUI draw context: records the rectangles and text it is asked to draw, on a screen of a
// given scaled size.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** A filled rectangle, as asked: corners and ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** A run of text: its string, where its left edge starts, its ARGB colour and whether it had a shadow. */
    public record Text(String text, int x, int y, int color, boolean shadow) {
    }

    private final int width;
    private final int height;
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }
    public int method_51443() { return height; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    /** Returns the x where the text ends. */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(renderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return text(renderer, text.text(), x, y, color, shadow);
    }

    /** Centred on centerX, with a shadow. */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        text(renderer, string, centerX - renderer.width(string) / 2, y, color, true);
    }

    private int text(class_327 renderer, String string, int x, int y, int color, boolean shadow) {
        texts.add(new Text(string, x, y, color, shadow));
        return x + renderer.width(string);
    }
}
