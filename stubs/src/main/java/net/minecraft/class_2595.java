// Stand-in for the host: ChestBlockEntity (27 slots)
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_1277 items = new class_1277(27);

    /**
     * Drops pos, unlike Minecraft's block entity, which keeps its position.
     */
    public class_2595(class_2338 pos, class_2680 state) {
        super(state);
    }

    @Override
    public int method_5439() {
        return items.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return items.method_5438(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.method_5447(slot, stack);
    }
}
