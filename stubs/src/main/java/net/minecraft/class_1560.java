// Stand-in for the host: EndermanEntity (picks up a block and carries it)
package net.minecraft;

public class class_1560 extends class_1308 {
    private class_2680 carried;

    public class_1560(class_1937 world) {
        super(class_1299.ENDERMAN, world);
    }

    public class_2680 carriedBlock() {
        return carried;
    }

    public void method_7032(class_2680 state) {
        this.carried = state;
    }

    /** The pickup: the block is removed from the world, then carried. */
    public void pickUpBlock(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        if (state.method_26215()) {
            return;
        }
        method_37908().method_8501(pos, class_2246.field_10124.method_9564());
        method_7032(state.method_26204().method_9564());
    }
}
