// Stand-in for the host: net.minecraft.class_315 (GameOptions)
package net.minecraft;

public class class_315 {
    /** hudHidden (F1). */
    public boolean field_1842;
}
