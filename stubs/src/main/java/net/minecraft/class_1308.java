// Stand-in for the host: MobEntity (persistence and navigation)
package net.minecraft;

public class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private boolean persistent;

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_5971() {
        persistent = true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        navigation.tick();
    }
}
