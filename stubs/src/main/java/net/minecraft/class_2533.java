// Stand-in for the host: TrapdoorBlock
package net.minecraft;

public class class_2533 extends class_2248 {
    public class_2533(class_2769<?>... properties) {
        super(properties);
    }
}
