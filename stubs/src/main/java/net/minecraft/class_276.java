// Stand-in for the host: net.minecraft.class_276 (Framebuffer)
package net.minecraft;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * An off-screen target: a real GL texture of its size behind a GL framebuffer, when the client has a GL context
 * (see class_1041). Clear fills it with the clear colour; nothing else draws into it, since the stand-in's
 * DrawContext has no item sprites or shaders, so a read-back gives the clear colour: the honest result of a
 * stand-in renderer. Without a GL context there is no texture (id 0), and clear and beginWrite fail (plain
 * GL calls with no current context would abort the JVM).
 */
public abstract class class_276 {
    public int field_1482;
    public int field_1481;
    private int colorAttachment;
    private int fbo;
    private boolean deleted;
    private final float[] clearColor = new float[4];

    protected class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
        if (class_1041.glContext) {
            colorAttachment = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorAttachment);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            fbo = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    colorAttachment, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }
    }

    /** setClearColor */
    public void method_1236(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /** clear */
    public void method_1230(boolean getError) {
        bind();
        GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** beginWrite */
    public void method_1235(boolean setViewport) {
        bind();
        if (setViewport) GL11.glViewport(0, 0, field_1482, field_1481);
    }

    /** endWrite */
    public void method_1240() {
        if (fbo != 0) GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** delete */
    public void method_1238() {
        if (fbo != 0) {
            GL30.glDeleteFramebuffers(fbo);
            GL11.glDeleteTextures(colorAttachment);
        }
        fbo = 0;
        colorAttachment = 0;
        deleted = true;
    }

    /** getColorAttachment */
    public int method_30277() {
        return colorAttachment;
    }

    private void bind() {
        if (deleted) throw new IllegalStateException("Framebuffer deleted");
        if (fbo == 0) throw new IllegalStateException("Framebuffer without GL context");
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
    }
}
