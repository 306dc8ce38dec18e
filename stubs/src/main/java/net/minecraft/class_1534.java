// Stand-in for the host: PaintingEntity (a decoration hanging on a block)
package net.minecraft;

public class class_1534 extends class_1297 {
    public class_1534(class_1937 world) {
        super(class_1299.PAINTING, world);
    }
}
