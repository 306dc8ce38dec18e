// Stand-in for the host: net.minecraft.class_9801 (BuiltBuffer)
package net.minecraft;

import java.math.BigDecimal;
import java.util.List;

public class class_9801 implements AutoCloseable {
    final class_293.class_5596 mode;
    final class_293 format;
    final List<float[]> vertices;
    boolean closed;

    class_9801(class_293.class_5596 mode, class_293 format, List<float[]> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = vertices;
    }

    @Override
    public void close() {
        // Closing only sets a flag here; Minecraft's BuiltBuffer releases the native memory
        // holding its vertices.
        closed = true;
    }

    /** What was drawn, moved by (dx, dy, dz): "lines x12, from x,y,z to x,y,z (size WxHxD)". */
    public String describe(double dx, double dy, double dz) {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] shift = {dx, dy, dz};
        for (float[] v : vertices) {
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], v[i] + shift[i]);
                max[i] = Math.max(max[i], v[i] + shift[i]);
            }
        }
        return (mode == class_293.class_5596.field_27382 ? "quads" : "lines") + " x" + vertices.size() / mode.firstVertexCount
                + ", from " + num(min[0]) + "," + num(min[1]) + "," + num(min[2]) + " to " + num(max[0]) + "," + num(max[1])
                + "," + num(max[2]) + " (size " + num(max[0] - min[0]) + "x" + num(max[1] - min[1]) + "x" + num(max[2] - min[2]) + ")";
    }

    private static String num(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }
}
