// Stand-in for the host: net.minecraft.class_9801 (BuiltBuffer)
package net.minecraft;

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
        closed = true;
    }
}
