// Stand-in for Minecraft's view frustum, as the box of space the camera sees.
package net.minecraft;

public class class_4604 {
    /** Stand-in state: the part of the world in view. */
    public final class_238 view;

    public class_4604(class_238 view) {
        this.view = view;
    }

    public boolean method_23093(class_238 box) {
        return view.method_994(box);
    }
}
