// Stand-in for the host: net.minecraft.class_3675 (InputUtil)
package net.minecraft;

public class class_3675 {
    /** Input type: KEYSYM (a GLFW key code). */
    public enum class_307 {
        field_1668
    }
}
