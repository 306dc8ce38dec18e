// Stand-in for the host: BlockRotation (none, clockwise 90, 180, counterclockwise 90)
package net.minecraft;

public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;

    /** The direction turned about the Y axis (vertical directions stay). */
    public class_2350 rotate(class_2350 d) {
        if (d.method_10166().method_10178()) {
            return d;
        }
        return switch (this) {
            case field_11467 -> d;
            case field_11463 -> d.method_10170();
            case field_11464 -> d.method_10153();
            case field_11465 -> d.method_10160();
        };
    }
}
