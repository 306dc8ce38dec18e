// Stand-in for the host: ServerPlayNetworkHandler (a player's connection; runs the commands it types)
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    /** onCommandExecution: the command runs as the player. */
    public void method_43667(class_7472 packet) {
        server.method_3734().method_44252(field_14140.method_5671(), packet.comp_808());
    }
}
