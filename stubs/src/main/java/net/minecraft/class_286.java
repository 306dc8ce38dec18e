// Stand-in for the host: net.minecraft.class_286 (BufferRenderer)
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    /** drawWithGlobalProgram: needs a shader set through RenderSystem; nothing is drawn, the buffer is released. */
    public static void method_43433(class_9801 buffer) {
        if (buffer.closed) throw new IllegalStateException("Buffer already closed");
        if (RenderSystem.getShader() == null) throw new IllegalStateException("No shader set");
        if (buffer.format.hasTexture && RenderSystem.getShaderTexture(0) <= 0) {
            throw new IllegalStateException("No texture bound for " + buffer.format);
        }
        buffer.close();
    }
}
