// Stand-in for the host: net.minecraft.class_8251 (VertexSorter)
package net.minecraft;

public final class class_8251 {
    /** BY_Z */
    public static final class_8251 field_43361 = new class_8251();

    private class_8251() {
    }
}
