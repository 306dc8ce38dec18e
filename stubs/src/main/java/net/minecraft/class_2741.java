// Stand-in for the host: Properties
package net.minecraft;

import java.util.List;

public final class class_2741 {
    /**
     * A plain Property here; in the game Property is abstract.
     */
    public static final class_2769<class_2350> field_12525 = new class_2769<>("facing", List.of(class_2350.field_11043,
            class_2350.field_11034, class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033));
    public static final class_2758 field_12556 = class_2758.method_11867("age", 0, 2);
    public static final class_2758 field_12497 = class_2758.method_11867("age", 0, 3);
    public static final class_2758 field_12550 = class_2758.method_11867("age", 0, 7);

    private class_2741() {
    }
}
