// Stand-in for the host: ChestBlock
package net.minecraft;

public class class_2281 extends class_2248 {
    public class_2281(class_2769<?>... properties) {
        super(properties);
    }
}
