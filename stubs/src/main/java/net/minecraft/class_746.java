// Stand-in for the host: net.minecraft.class_746 (ClientPlayerEntity)
package net.minecraft;

/**
 * The client's own player: as in single-player, it shows the same player on the server (position, held
 * items, permission level). Messages and sounds print under the player's name (PlayerEntity does).
 */
public class class_746 extends class_1657 {
    private final class_1657 serverPlayer;

    public class_746(class_638 world, class_1657 serverPlayer) {
        super(world, serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public double method_23317() {
        return serverPlayer.method_23317();
    }

    @Override
    public double method_23318() {
        return serverPlayer.method_23318();
    }

    @Override
    public double method_23321() {
        return serverPlayer.method_23321();
    }

    @Override
    public int method_31477() {
        return serverPlayer.method_31477();
    }

    @Override
    public int method_31479() {
        return serverPlayer.method_31479();
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return serverPlayer.method_5998(hand);
    }

    @Override
    public int permissionLevel() {
        return serverPlayer.permissionLevel();
    }
}
