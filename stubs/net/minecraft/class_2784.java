// Stand-in for Minecraft's world border: a square around the origin.
package net.minecraft;

public class class_2784 {
    /** Stand-in state: the side length of the square. */
    public double size = 59999968.0;

    public boolean method_11952(class_2338 pos) {
        double half = size / 2.0;
        return pos.x() + 1 > -half && pos.x() < half && pos.z() + 1 > -half && pos.z() < half;
    }
}
