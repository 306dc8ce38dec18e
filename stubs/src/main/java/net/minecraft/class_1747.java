// Stand-in for the host: BlockItem
package net.minecraft;

public class class_1747 extends class_1792 {
    @Override
    public String method_7876() {
        return super.method_7876().replaceFirst("^item\\.", "block.");
    }
}
