// Stand-in for the host: LeashKnotEntity (a decoration hanging on a block)
package net.minecraft;

public class class_1532 extends class_1297 {
    public class_1532(class_1937 world) {
        super(class_1299.LEASH_KNOT, world);
    }
}
