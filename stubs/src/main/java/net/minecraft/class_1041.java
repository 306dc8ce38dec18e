// Stand-in for the host: net.minecraft.class_1041 (Window)
package net.minecraft;

/** The game window: framebuffer size in pixels and the GUI scale derived from it (auto scale). */
public class class_1041 {
    private int width;
    private int height;
    private double scaleFactor;

    public class_1041(int width, int height) {
        setSize(width, height);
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
