// Stand-in for the host: BlockHitResult (the block a player aimed at, and the face hit)
package net.minecraft;

public class class_3965 {
    private final class_2338 pos;
    private final class_2350 side;

    public class_3965(class_2338 pos, class_2350 side) {
        this.pos = pos;
        this.side = side;
    }

    public class_2338 method_17777() {
        return pos;
    }

    /** getSide */
    public class_2350 method_17780() {
        return side;
    }
}
