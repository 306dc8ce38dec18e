// Stand-in for the host: LeverBlock
package net.minecraft;

public class class_2401 extends class_2248 {
    public class_2401(class_2769<?>... properties) {
        super(properties);
    }
}
