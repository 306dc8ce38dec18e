// Stand-in for the host: ItemEntity (a dropped stack, kept only as an entity at its position)
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z) {
        super(class_1299.ITEM, world);
        method_23327(x, y, z);
    }
}
