// Stand-in for Minecraft's smoothing filter for cinematic mouse movement.
package net.minecraft;

public class class_3540 {
    private double sum;

    public void method_15428() {
        sum = 0.0;
    }
}
