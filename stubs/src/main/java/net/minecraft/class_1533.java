// Stand-in for the host: ItemFrameEntity (a decoration hanging on a block)
package net.minecraft;

public class class_1533 extends class_1297 {
    public class_1533(class_1937 world) {
        super(class_1299.ITEM_FRAME, world);
    }
}
