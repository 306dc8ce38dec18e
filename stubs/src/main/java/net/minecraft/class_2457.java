// Stand-in for the host: RedstoneWireBlock
package net.minecraft;

public class class_2457 extends class_2248 {
    public class_2457(class_2769<?>... properties) {
        super(properties);
    }
}
