// Stand-in for Minecraft's render command queue: each submission is recorded with its layer and pose, and a custom
// draw runs at once against a recording vertex consumer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    /** Stand-in state: what was submitted, in order. */
    public final List<Submission> submissions = new ArrayList<>();

    public record Submission(class_1921 layer, class_4587.class_4665 pose, class_4588 vertices) {
    }

    /** The mod's drawing callback: the pose it is drawn in and where its vertices go. */
    @FunctionalInterface
    public interface CustomDraw {
        void draw(class_4587.class_4665 pose, class_4588 vertices);
    }

    public void method_73483(class_4587 matrices, class_1921 layer, CustomDraw draw) {
        class_4587.class_4665 pose = matrices.method_23760().copy();
        class_4588 vertices = new class_4588();
        draw.draw(pose, vertices);
        submissions.add(new Submission(layer, pose, vertices));
    }
}
