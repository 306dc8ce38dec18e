// Stand-in for the host: TypedActionResult (an ActionResult with the value it leaves, e.g. the held stack)
package net.minecraft;

public final class class_1271<T> {
    private final class_1269 result;

    private class_1271(class_1269 result) {
        this.result = result;
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811);
    }

    /** fail(value) */
    public static <T> class_1271<T> method_22431(T value) {
        return new class_1271<>(class_1269.field_5814);
    }

    /** success(value, swingHand) */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(class_1269.field_5812);
    }

    public class_1269 method_5467() {
        return result;
    }
}
