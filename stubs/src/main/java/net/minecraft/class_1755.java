// Stand-in for the host: BucketItem
package net.minecraft;

public class class_1755 extends class_1792 {
    public class_1755(int maxCount) {
        super(maxCount);
    }
}
