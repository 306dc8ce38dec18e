// Stand-in for the host: BlockItem
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }

    @Override
    public String method_7876() {
        return super.method_7876().replaceFirst("^item\\.", "block.");
    }
}
