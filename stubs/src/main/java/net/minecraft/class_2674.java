// Stand-in for the host: PistonHandler (the row of blocks a piston moves)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2674 {
    /** The most blocks one piston moves. */
    private static final int MAX_MOVED = 12;

    private final class_1937 world;
    private final boolean extend;
    private final class_2338 start;
    private final class_2350 motion;
    private final List<class_2338> moved = new ArrayList<>();

    /** extend: true when the piston pushes out, false when a sticky piston pulls back. */
    public class_2674(class_1937 world, class_2338 pos, class_2350 dir, boolean extend) {
        this.world = world;
        this.extend = extend;
        this.start = extend ? pos.method_10093(dir) : pos.method_10093(dir).method_10093(dir);
        this.motion = extend ? dir : dir.method_10153();
    }

    /** calculatePush: collects the blocks to move; false if a pushed row is too long. */
    public boolean method_11537() {
        moved.clear();
        class_2338 at = start;
        while (!world.method_8320(at).method_26215()) {
            if (moved.size() == MAX_MOVED) {
                return false;
            }
            moved.add(at);
            if (!extend) {
                // A pulled block comes back alone.
                return true;
            }
            at = at.method_10093(motion);
        }
        return true;
    }

    /** getMovedBlocks: the blocks found by the last calculatePush, nearest the piston first. */
    public List<class_2338> method_11541() {
        return moved;
    }
}
