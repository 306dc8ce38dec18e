// Stand-in for the host: AbstractRedstoneGateBlock (repeaters, comparators)
package net.minecraft;

public class class_2312 extends class_2248 {
    public class_2312(class_2769<?>... properties) {
        super(properties);
    }
}
