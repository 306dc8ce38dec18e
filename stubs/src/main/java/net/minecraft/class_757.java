// Stand-in for the host: net.minecraft.class_757 (GameRenderer)
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");

    /**
     * Both programs are fixed objects that carry only a name, not loaded shaders as in the game.
     */
    public static class_5944 method_34543() {
        return POSITION_TEX_COLOR;
    }

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }
}
