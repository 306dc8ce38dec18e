// Stand-in for the host: PlayerManager (the online players and the operators)
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import standin.Output;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: listed, known to the user cache and placed in its world. */
    public void add(class_3222 player) {
        players.add(player);
        server.method_3793().add(player.method_7334());
        player.method_37908().method_8649(player);
    }

    public void remove(class_3222 player) {
        players.remove(player);
        player.method_5650(class_1297.class_5529.UNLOADED_WITH_PLAYER);
    }

    public void setOp(UUID id, boolean op) {
        if (op) {
            ops.add(id);
        } else {
            ops.remove(id);
        }
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) {
            if (p.method_7334().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Chat to everyone (printed once), or the action bar of every player. */
    public void method_43514(class_2561 message, boolean overlay) {
        if (overlay) {
            for (class_3222 p : players) {
                p.method_7353(message, true);
            }
        } else {
            // Chat becomes one printed line here, while the game sends the message to every player
            // and logs it.
            Output.line("[broadcast] " + message.getString());
        }
    }
}
