// Stand-in for the host: net.minecraft.class_287 (BufferBuilder)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Collects vertices (position, texture, colour) in memory; nothing is uploaded. */
public class class_287 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<float[]> vertices = new ArrayList<>();
    private boolean building = true;

    class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    /** vertex(x, y, z): starts a vertex {x, y, z, u, v, r, g, b, a}. */
    public class_287 method_22912(float x, float y, float z) {
        if (!building) throw new IllegalStateException("the buffer is not building");
        vertices.add(new float[]{x, y, z, 0, 0, 1, 1, 1, 1});
        return this;
    }

    /** vertex(matrix, x, y, z): the position transformed by the matrix. */
    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        return method_22912(p.x, p.y, p.z);
    }

    /** texture(u, v) */
    public class_287 method_22913(float u, float v) {
        float[] vx = last();
        vx[3] = u;
        vx[4] = v;
        return this;
    }

    /** color(r, g, b, a) in 0..255 */
    public class_287 method_1336(int r, int g, int b, int a) {
        return method_22915(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    /** color(r, g, b, a) in 0..1 */
    public class_287 method_22915(float r, float g, float b, float a) {
        float[] vx = last();
        vx[5] = r;
        vx[6] = g;
        vx[7] = b;
        vx[8] = a;
        return this;
    }

    /** end: the built buffer; an empty builder throws, as the game does. */
    public class_9801 method_60800() {
        if (!building) throw new IllegalStateException("the buffer is not building");
        building = false;
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        if (vertices.size() % mode.firstVertexCount != 0) {
            throw new IllegalStateException("Incomplete primitive: " + vertices.size() + " vertices for " + mode);
        }
        return new class_9801(mode, format, List.copyOf(vertices));
    }

    private float[] last() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }
}
