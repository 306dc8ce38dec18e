// Stand-in for the host: StatusEffects
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5912 = new class_6880<>(new class_1291(class_2960.method_60655("minecraft", "glowing")));

    private class_1294() {
    }
}
