// Stand-in for Minecraft's render layer: a named way of drawing, over one texture.
package net.minecraft;

import java.util.Objects;

public final class class_1921 {
    /** Stand-in state: which kind of layer this is, and its texture. */
    public final String name;
    public final class_2960 texture;

    public class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override public boolean equals(Object other) {
        return other instanceof class_1921 layer && layer.name.equals(name) && Objects.equals(layer.texture, texture);
    }

    @Override public int hashCode() {
        return 31 * name.hashCode() + Objects.hashCode(texture);
    }

    @Override public String toString() {
        return name + "(" + texture + ")";
    }
}
