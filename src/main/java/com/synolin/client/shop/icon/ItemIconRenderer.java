package com.synolin.client.shop.icon;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_6367;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/**
 * Off-screen renderer: draws a single item stack into a 32×32 RGBA
 * framebuffer and returns the PNG bytes.
 */
@Environment(EnvType.CLIENT)
public final class ItemIconRenderer {

    /**
     * One size is used for both the framebuffer and the readback. At 32, the RGBA readback is
     * 32*32*4 = 4096 bytes.
     */
    private static final int SIZE = 32;

    private ItemIconRenderer() {}

    /**
     * Renders the given stack and returns the PNG bytes. Runs synchronously;
     * the caller must already be on the render thread.
     */
    public static byte[] renderToPng(class_1799 stack) {
        class_310 mc = class_310.method_1551();

        // 32×32 framebuffer with a transparent clear color.
        class_276 fb = new class_6367(SIZE, SIZE, true,
                class_310.field_1703);
        fb.method_1236(0.0f, 0.0f, 0.0f, 0.0f);
        fb.method_1230(class_310.field_1703);
        fb.method_1235(true);

        // The projection below puts top at 0 and bottom at SIZE, so y grows downward.
        try {
            // Ortho projection covering 0..SIZE directly instead of the
            // window-derived GUI projection.
            //
            // setOrtho(left, right, bottom, top, near, far)
            Matrix4f ortho = new Matrix4f().setOrtho(0, SIZE, SIZE, 0, 1000, 21000);
            RenderSystem.setProjectionMatrix(ortho, class_8251.field_43361);

            // With near 1000 and far 21000, the z translate of -11000 puts the item at depth
            // 11000. That is mid-range, with 10000 units of room on either side.
            Matrix4fStack mvStack = RenderSystem.getModelViewStack();
            // Matched by popMatrix in the inner finally, so the shared model-view stack is
            // restored even if drawing throws.
            mvStack.pushMatrix();
            mvStack.identity();
            // Push the item into the ortho box's depth range.
            mvStack.translate(0, 0, -11000.0f);
            RenderSystem.applyModelViewMatrix();
            try {
                class_4597.class_4598 provider =
                        mc.method_22940().method_23000();
                class_332 draw = new class_332(mc, provider);
                // Scale 2× so the 16×16 vanilla item sprite fills the 32×32
                // target.
                class_4587 matrices = draw.method_51448();
                matrices.method_22903();
                matrices.method_22905(2.0f, 2.0f, 2.0f);
                // The item is drawn as a 16×16 sprite starting at (x,y). At
                // x=y=0 the 2× matrix scale fills our 32×32 framebuffer exactly.
                draw.method_51427(stack, 0, 0);
                matrices.method_22909();
                draw.method_51452();
            } finally {
                mvStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }

            // Read back while the framebuffer still exists; the outer finally tears it down
            // afterwards, even if readPixels throws.
            return readPixels(fb);
        } finally {
            // Tear down the FBO and restore the main render target.
            fb.method_1240();
            fb.method_1238();
            mc.method_1522().method_1235(true);
            mc.method_1522().method_1240();
        }
    }

    /**
     * Reads back RGBA bytes from the framebuffer's color texture, flips
     * top→bottom (the GL origin is bottom-left), and encodes them as PNG via
     * {@link ImageIO}.
     */
    private static byte[] readPixels(class_276 fb) {
        int w = fb.field_1482;
        int h = fb.field_1481;

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, fb.method_30277());
        // An off-heap buffer that is not garbage collected, hence the memFree in the finally.
        ByteBuffer buf = MemoryUtil.memAlloc(w * h * 4);
        try {
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, buf);

            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            int[] scanline = new int[w];
            // Flip Y during the copy so the PNG comes out top-left aligned.
            for (int y = 0; y < h; y++) {
                // With h=32, output row 0 reads source row 31 at byte offset 31*32*4 = 3968.
                int srcY = h - 1 - y;
                int base = srcY * w * 4;
                for (int x = 0; x < w; x++) {
                    int p = base + x * 4;
                    int r = buf.get(p) & 0xFF;
                    int g = buf.get(p + 1) & 0xFF;
                    int b = buf.get(p + 2) & 0xFF;
                    int a = buf.get(p + 3) & 0xFF;
                    // Repacks the RGBA bytes into the ARGB int that TYPE_INT_ARGB expects; for
                    // example r=255, a=128, g=b=0 gives 0x80FF0000.
                    scanline[x] = (a << 24) | (r << 16) | (g << 8) | b;
                }
                img.setRGB(0, y, w, 1, scanline, 0, w);
            }

            // ImageIO.write throws IOException; wrap so call sites don't need
            // to declare it.
            ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
            ImageIO.write(img, "PNG", out);
            return out.toByteArray();
        } catch (Exception e) {
            // Thrown unchecked so that renderSync's queued task and ItemIconCache.compute catch it
            // like any other failure.
            throw new RuntimeException("readPixels failed", e);
        } finally {
            MemoryUtil.memFree(buf);
        }
    }

    /**
     * Renders {@code stack} on the render thread, blocking the calling thread
     * until done (up to 5 seconds). If already on the render thread, just
     * calls {@link #renderToPng} directly.
     */
    public static byte[] renderSync(class_1799 stack) {
        class_310 mc = class_310.method_1551();
        // When method_18854 is true, the render runs inline. Otherwise it is queued with execute
        // and this thread blocks.
        if (mc.method_18854()) {
            return renderToPng(stack);
        }
        CompletableFuture<byte[]> future = new CompletableFuture<>();
        mc.execute(() -> {
            // Throwable is caught so the future always completes. Otherwise an error would leave
            // the caller waiting the full 5 seconds.
            try {
                future.complete(renderToPng(stack));
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            // After a timeout the queued task may still run, and its result is discarded. Every
            // failure reaches the caller as a RuntimeException.
            return future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException("Item icon render failed", e);
        }
    }
}
