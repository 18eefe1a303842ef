// Stand-in for Minecraft's vertex consumer: it records each vertex it is given (position already transformed).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Each vertex call adds a record to a list that tests can read, whereas Minecraft's vertex
 * consumers write vertex data into render buffers.
 */
public class class_4588 {
    /** Stand-in state: the vertices received, in order. */
    public final List<Vertex> vertices = new ArrayList<>();

    public static final class Vertex {
        public float x, y, z;
        public int color;
        public float u, v;
        public int overlay;
        public int light;
        public float nx, ny, nz;
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    public class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(new Vector3f(x, y, z));
        Vertex vertex = new Vertex();
        vertex.x = position.x;
        vertex.y = position.y;
        vertex.z = position.z;
        vertices.add(vertex);
        return this;
    }

    /** Color as ARGB. */
    public class_4588 method_39415(int argb) {
        current().color = argb;
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    public class_4588 method_22922(int overlay) {
        current().overlay = overlay;
        return this;
    }

    public class_4588 method_60803(int light) {
        current().light = light;
        return this;
    }

    public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f normal = pose.normalMatrix().transform(new Vector3f(x, y, z)).normalize();
        current().nx = normal.x;
        current().ny = normal.y;
        current().nz = normal.z;
        return this;
    }
}
