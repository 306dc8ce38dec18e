// Stand-in for the host: PistonBlock (pushes the block in front of it one step)
package net.minecraft;

public class class_2665 extends class_2248 {
    public class_2665() {
        super(class_2741.field_12525);
    }

    /** move: extending pushes the adjacent block one step if the next space is free; retracting pulls nothing. */
    public boolean method_11481(class_1937 world, class_2338 pos, class_2350 dir, boolean retract) {
        if (retract) {
            return true;
        }
        class_2338 front = pos.method_10093(dir);
        class_2680 pushed = world.method_8320(front);
        if (pushed.method_26215()) {
            return true;
        }
        class_2338 to = front.method_10093(dir);
        if (!world.method_8320(to).method_26215()) {
            return false;
        }
        world.method_8501(to, pushed);
        world.method_8501(front, class_2246.field_10124.method_9564());
        return true;
    }
}
