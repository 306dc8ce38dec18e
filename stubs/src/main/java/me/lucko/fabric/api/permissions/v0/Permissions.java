// Stand-in for the host: me.lucko.fabric.api.permissions.v0.Permissions
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Answers from a table of nodes set per player name (filled by the console); a node the table does
 * not set falls back to the default: false, or the source's op level when a level is given.
 */
public final class Permissions {
    private static final Map<String, Map<String, Boolean>> TABLE = new ConcurrentHashMap<>();

    private Permissions() {
    }

    /** Sets (or with null, unsets) a node for a player. */
    public static void set(String playerName, String permission, Boolean value) {
        Map<String, Boolean> nodes = TABLE.computeIfAbsent(playerName, k -> new ConcurrentHashMap<>());
        if (value == null) {
            nodes.remove(permission);
        } else {
            nodes.put(permission, value);
        }
    }

    public static boolean check(class_2168 source, String permission) {
        Boolean value = lookup(source, permission);
        return value != null && value;
    }

    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        Boolean value = lookup(source, permission);
        return value != null ? value : source.method_9259(defaultRequiredLevel);
    }

    private static Boolean lookup(class_2168 source, String permission) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return null;
        }
        Map<String, Boolean> nodes = TABLE.get(player.method_7334().getName());
        return nodes == null ? null : nodes.get(permission);
    }
}
