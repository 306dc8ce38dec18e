// Stand-in for the host: ServerWorld (a dimension of the server; ticks its entities)
package net.minecraft;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_2338 spawnPos = new class_2338(0, 64, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_1297 method_14190(UUID id) {
        for (class_1297 e : entities) {
            if (e.method_5667().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Always (0, 64, 0) here; the game reads the world's saved spawn point.
     */
    public class_2338 method_43126() {
        return spawnPos;
    }

    /** Ticks each entity still in this world. */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481() && e.method_37908() == this) {
                e.method_5773();
            }
        }
    }
}
