// Stand-in for the host: net.minecraft.class_293 (VertexFormat)
package net.minecraft;

public class class_293 {
    private final String name;
    final boolean hasTexture;

    class_293(String name, boolean hasTexture) {
        this.name = name;
        this.hasTexture = hasTexture;
    }

    @Override
    public String toString() {
        return name;
    }

    /** DrawMode, with the vertex count of one primitive. */
    public enum class_5596 {
        field_27382(4),
        field_29344(2);

        public final int firstVertexCount;

        class_5596(int firstVertexCount) {
            this.firstVertexCount = firstVertexCount;
        }
    }
}
