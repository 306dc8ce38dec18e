// Stand-in for the host: net.minecraft.class_276 (Framebuffer)
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/** An off-screen target: its size and a texture id; no pixels are kept, so clear and write change nothing. */
public abstract class class_276 {
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);

    public int field_1482;
    public int field_1481;
    private int colorAttachment;

    protected class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
        this.colorAttachment = NEXT_TEXTURE.getAndIncrement();
    }

    /** setClearColor */
    public void method_1236(float r, float g, float b, float a) {
    }

    /** clear */
    public void method_1230(boolean getError) {
        checkAlive();
    }

    /** beginWrite */
    public void method_1235(boolean setViewport) {
        checkAlive();
    }

    /** endWrite */
    public void method_1240() {
    }

    /** delete */
    public void method_1238() {
        colorAttachment = -1;
    }

    /** getColorAttachment */
    public int method_30277() {
        return colorAttachment;
    }

    private void checkAlive() {
        if (colorAttachment < 0) throw new IllegalStateException("Framebuffer deleted");
    }
}
