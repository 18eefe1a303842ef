// Stand-in for Minecraft's matrix stack: a stack of poses (position and normal matrices) over JOML.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        stack.push(stack.peek().copy());
    }

    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        stack.peek().pose.translate((float) x, (float) y, (float) z);
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.peek();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /** Stand-in hook: how many poses are on the stack (1 when every push was popped). */
    public int depth() {
        return stack.size();
    }

    public static final class class_4665 {
        final Matrix4f pose;
        final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return pose;
        }

        /** Stand-in hook: the matrix that turns normals. */
        public Matrix3f normalMatrix() {
            return normal;
        }

        /** Stand-in hook: an independent copy of this pose. */
        public class_4665 copy() {
            return new class_4665(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
