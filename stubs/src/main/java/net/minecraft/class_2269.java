// Stand-in for the host: ButtonBlock
package net.minecraft;

public class class_2269 extends class_2248 {
    public class_2269(class_2769<?>... properties) {
        super(properties);
    }
}
