// Stand-in for the host: net.minecraft.class_638 (ClientWorld)
package net.minecraft;

/** The client's view of a world: as in single-player, it shows the blocks of the same world on the server. */
public class class_638 extends class_1937 {
    private final class_1937 serverWorld;

    public class_638(class_1937 serverWorld) {
        super(serverWorld.method_27983(), true);
        this.serverWorld = serverWorld;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return serverWorld.method_8320(pos);
    }

    @Override
    public int method_31607() {
        return serverWorld.method_31607();
    }

    @Override
    public int method_31600() {
        return serverWorld.method_31600();
    }
}
