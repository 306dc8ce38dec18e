// Stand-in for the host: PistonBlock (pushes the row of blocks in front of it one step)
package net.minecraft;

import java.util.List;

public class class_2665 extends class_2248 {
    public class_2665() {
        super(class_2741.field_12525);
    }

    /** move: extending pushes the row in front one step; a plain piston pulls nothing back. */
    public boolean method_11481(class_1937 world, class_2338 pos, class_2350 dir, boolean extend) {
        if (!extend) {
            return true;
        }
        class_2674 handler = new class_2674(world, pos, dir, true);
        if (!handler.method_11537()) {
            return false;
        }
        List<class_2338> row = handler.method_11541();
        for (int i = row.size() - 1; i >= 0; i--) {
            class_2338 from = row.get(i);
            world.method_8501(from.method_10093(dir), world.method_8320(from));
            world.method_8501(from, class_2246.field_10124.method_9564());
        }
        return true;
    }
}
