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

    /** PickUpBlockGoal: starts while nothing is carried; its tick removes the block under the enderman, then carries it. */
    public static class class_1563 {
        private final class_1560 field_7263;

        public class_1563(class_1560 enderman) {
            this.field_7263 = enderman;
        }

        public boolean method_6264() {
            return field_7263.carried == null;
        }

        public void method_6268() {
            class_1937 world = field_7263.method_37908();
            class_2338 pos = field_7263.method_24515().method_10069(0, -1, 0);
            class_2680 state = world.method_8320(pos);
            if (state.method_26215()) {
                return;
            }
            world.method_8501(pos, class_2246.field_10124.method_9564());
            field_7263.method_7032(state.method_26204().method_9564());
        }
    }
}
