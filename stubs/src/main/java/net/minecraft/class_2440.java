// Stand-in for the host: PressurePlateBlock
package net.minecraft;

public class class_2440 extends class_2248 {
    public class_2440(class_2769<?>... properties) {
        super(properties);
    }
}
