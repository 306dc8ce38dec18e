// Stand-in for the host: BlockEntity (the extra data of a block at one position)
package net.minecraft;

public class class_2586 {
    private final class_2680 state;

    public class_2586(class_2680 state) {
        this.state = state;
    }

    public class_2680 getCachedState() {
        return state;
    }
}
