// Stand-in for the host: net.minecraft.class_286 (BufferRenderer)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    private static final List<class_9801> DRAWN = new ArrayList<>();

    /** drawWithGlobalProgram: needs a shader set through RenderSystem; nothing is drawn; the buffer is kept for the frame's report and released. */
    public static void method_43433(class_9801 buffer) {
        if (buffer.closed) throw new IllegalStateException("Buffer already closed");
        if (RenderSystem.getShader() == null) throw new IllegalStateException("No shader set");
        if (buffer.format.hasTexture && RenderSystem.getShaderTexture(0) <= 0) {
            throw new IllegalStateException("No texture bound for " + buffer.format);
        }
        DRAWN.add(buffer);
        buffer.close();
    }

    /** The buffers drawn since the last call (a client frame reads its world pass with it). */
    public static List<class_9801> drained() {
        List<class_9801> drawn = List.copyOf(DRAWN);
        DRAWN.clear();
        return drawn;
    }
}
