// Stand-in for Minecraft's camera: where it is, which way it looks and what it is in.
package net.minecraft;

public class class_4184 {
    /** Stand-in state: where the camera is. */
    public class_243 pos = class_243.field_1353;

    /** Stand-in state: which way it looks (yaw 0 faces +Z, positive pitch looks down) and what it is in. */
    public float yaw;
    public float pitch;
    public class_5636 submersion = class_5636.field_27888;

    public class_243 method_71156() {
        return pos;
    }

    /** The way it looks. */
    public org.joml.Vector3f method_19335() {
        return vector(class_243.method_1030(pitch, yaw));
    }

    /** Up on the screen, at right angles to the way it looks. */
    public org.joml.Vector3f method_19336() {
        return vector(class_243.method_1030(pitch - 90.0F, yaw));
    }

    /** Left on the screen: up crossed with the way it looks. */
    public org.joml.Vector3f method_35689() {
        return method_19336().cross(method_19335());
    }

    public class_5636 method_19334() {
        return submersion;
    }

    private static org.joml.Vector3f vector(class_243 direction) {
        return new org.joml.Vector3f((float) direction.field_1352, (float) direction.field_1351, (float) direction.field_1350);
    }
}
