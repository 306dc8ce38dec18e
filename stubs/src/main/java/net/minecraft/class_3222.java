// Stand-in for the host: ServerPlayerEntity (a connected player: game mode, stats, connection)
package net.minecraft;

import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private static final class_2960 PLAY_TIME = class_2960.method_60655("minecraft", "play_time");
    private final MinecraftServer server;
    private final class_3442 stats = new class_3442();
    public final class_3225 field_13974 = new class_3225();
    public final class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new class_3244(server, this);
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_48105(world, x, y, z, Set.of(), yaw, pitch);
    }

    public class_3442 method_14248() {
        return stats;
    }

    @Override
    public boolean method_7337() {
        return field_13974.method_14257() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** changeGameMode: false when the player is in that mode already. */
    public boolean method_7336(class_1934 mode) {
        boolean changed = field_13974.gameMode != mode;
        field_13974.gameMode = mode;
        return changed;
    }

    /** sendAbilitiesUpdate: the abilities live on this object, so the client already sees them. */
    public void method_7355() {
    }

    @Override
    public int permissionLevel() {
        return server.method_3760().isOp(method_5667()) ? 4 : 0;
    }

    /** tick: also counts the play time statistic. */
    @Override
    public void method_5773() {
        super.method_5773();
        stats.increase(class_3468.field_15419, PLAY_TIME, 1);
    }
}
