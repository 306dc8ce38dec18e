// Stand-in for the host: DoorBlock
package net.minecraft;

public class class_2323 extends class_2248 {
    public class_2323(class_2769<?>... properties) {
        super(properties);
    }
}
