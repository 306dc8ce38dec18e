// Stand-in for the host: net.minecraft.class_1041 (Window)
package net.minecraft;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL15;
import org.lwjgl.egl.EXTDeviceEnumeration;
import org.lwjgl.egl.EXTPlatformDevice;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryStack;

/**
 * The game window: framebuffer size in pixels and the GUI scale derived from it (auto scale). Where the game's
 * window makes its GL context current, this one makes a headless one (EGL on the first device, Mesa's software
 * renderer here, no surface), once per client thread; without EGL the client starts with no GL context.
 */
public class class_1041 {
    /** Whether the client thread has a current GL context (read by the framebuffers). */
    static boolean glContext;

    private int width;
    private int height;
    private double scaleFactor;

    public class_1041(int width, int height) {
        setSize(width, height);
        try {
            glContext = EGL15.eglGetCurrentContext() != EGL15.EGL_NO_CONTEXT || makeContextCurrent();
        } catch (Throwable t) {
            System.err.println("[client] no GL context (EGL unavailable): " + t);
        }
    }

    private static boolean makeContextCurrent() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer devices = stack.mallocPointer(1);
            IntBuffer count = stack.mallocInt(1);
            if (!EXTDeviceEnumeration.eglQueryDevicesEXT(devices, count) || count.get(0) == 0) {
                throw new IllegalStateException("no EGL device");
            }
            long display = EGL15.eglGetPlatformDisplay(EXTPlatformDevice.EGL_PLATFORM_DEVICE_EXT, devices.get(0),
                    (PointerBuffer) null);
            PointerBuffer config = stack.mallocPointer(1);
            if (display == EGL15.EGL_NO_DISPLAY || !EGL15.eglInitialize(display, (IntBuffer) null, (IntBuffer) null)
                    || !EGL15.eglBindAPI(EGL15.EGL_OPENGL_API)
                    || !EGL15.eglChooseConfig(display, stack.ints(EGL15.EGL_SURFACE_TYPE, EGL15.EGL_PBUFFER_BIT,
                            EGL15.EGL_RENDERABLE_TYPE, EGL15.EGL_OPENGL_BIT, EGL15.EGL_NONE), config, count)
                    || count.get(0) == 0) {
                throw new IllegalStateException("EGL error 0x" + Integer.toHexString(EGL15.eglGetError()));
            }
            long context = EGL15.eglCreateContext(display, config.get(0), EGL15.EGL_NO_CONTEXT, (IntBuffer) null);
            if (context == EGL15.EGL_NO_CONTEXT
                    || !EGL15.eglMakeCurrent(display, EGL15.EGL_NO_SURFACE, EGL15.EGL_NO_SURFACE, context)) {
                throw new IllegalStateException("EGL error 0x" + Integer.toHexString(EGL15.eglGetError()));
            }
            GL.createCapabilities();
            return true;
        }
    }

    /** Resizes the window; the GUI scale is the largest that keeps at least 320x240 scaled pixels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        this.scaleFactor = scale;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public int method_4486() {
        return (int) Math.ceil(width / scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(height / scaleFactor);
    }

    public double method_4495() {
        return scaleFactor;
    }
}
