// Stand-in for the host: NbtSizeTracker (a byte budget for reading NBT)
package net.minecraft;

public final class class_2505 {
    private final long maxBytes;

    public class_2505(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static class_2505 method_53898() {
        return new class_2505(Long.MAX_VALUE);
    }

    long maxBytes() {
        return maxBytes;
    }
}
