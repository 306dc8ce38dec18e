// Stand-in for the host: MobEntity (persistence and navigation)
package net.minecraft;

public class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408();

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** setPersistent: mobs never despawn here, so there is nothing to mark. */
    public void method_5971() {
    }

    public class_1408 method_5942() {
        return navigation;
    }
}
