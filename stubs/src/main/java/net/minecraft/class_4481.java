// Stand-in for the host: BeehiveBlock (bee nests and beehives, with their honey level)
package net.minecraft;

public class class_4481 extends class_2248 {
    public static final class_2758 field_20420 = class_2758.method_11867("honey_level", 0, 5);

    public class_4481() {
        super(field_20420);
    }
}
