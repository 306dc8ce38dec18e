// Stand-in for the host: net.minecraft.class_290 (VertexFormats)
package net.minecraft;

public class class_290 {
    public static final class_293 field_1575 = new class_293("position_texture_color", true);
    public static final class_293 field_1576 = new class_293("position_color", false);
}
