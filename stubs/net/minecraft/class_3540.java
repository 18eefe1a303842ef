// Stand-in for Minecraft's smoothing filter for cinematic mouse movement.
package net.minecraft;

public class class_3540 {
    private double sum;

    public double method_15429(double value, double delta) {
        sum += value * delta;
        return sum;
    }

    public void method_15428() {
        sum = 0.0;
    }
}
