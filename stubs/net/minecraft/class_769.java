// Stand-in for Minecraft's storage of built chunk sections around the camera.
package net.minecraft;

public class class_769 {
    /** Stand-in state: how many sections it reaches vertically. */
    public int verticalSpan;

    public class_769(int verticalSpan) {
        this.verticalSpan = verticalSpan;
    }

    public int method_52839() {
        return verticalSpan;
    }
}
