// Stand-in for Minecraft's key binding: a translation key, the key or mouse button it is bound to, its category and
// whether it is pressed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    /** Stand-in state: the key or button code it is bound to (-1 for none), as the controls screen sets it. */
    public int code;
    private final class_11900 category;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public String method_1431() { return translationKey; }
    public boolean method_1434() { return pressed; }
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** Lets go of every key binding. */
    public static void method_1437() {
        for (class_304 binding : ALL) binding.pressed = false;
    }

    public boolean method_1417(class_11908 key) {
        return type == class_3675.class_307.field_1668 && code != -1 && key.comp_4795() == code;
    }

    public boolean method_1433(class_11909 click) {
        return type == class_3675.class_307.field_1672 && click.comp_4800().comp_4801() == code;
    }

    /** The bound key's name: the letter or digit for printable keys, "Mouse N" for buttons, "Not bound" for none. */
    public class_2561 method_16007() {
        if (type == class_3675.class_307.field_1672) return class_2561.method_43470("Mouse " + (code + 1));
        if (code == -1) return class_2561.method_43470("Not bound");
        return class_2561.method_43470(code >= 32 && code < 127 ? String.valueOf((char) code) : "Key " + code);
    }

    public record class_11900(class_2960 comp_4797) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
