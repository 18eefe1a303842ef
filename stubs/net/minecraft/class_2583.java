// Stand-in for Minecraft's text style: here only the font it sets.
package net.minecraft;

public final class class_2583 {
    static final class_2583 PLAIN = new class_2583(null);
    private final class_11719 font;

    private class_2583(class_11719 font) {
        this.font = font;
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(font);
    }

    /** Stand-in accessor: the font set, or null for the default one. */
    public class_11719 font() {
        return font;
    }
}
