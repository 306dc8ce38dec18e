// Stand-in for the host: ArmorStandEntity
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world) {
        super(class_1299.ARMOR_STAND, world);
    }
}
