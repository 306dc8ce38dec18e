package com.synolin.faction.map;

import com.synolin.faction.ClaimService;
import com.synolin.faction.FactionModule;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * The map of guilds. A per-player opt-in state lives in memory (cleared on
 * disconnect / server stop); the render is a system message sent via
 * {@link class_3222#method_7353}. The last rendered position is cached so
 * the grid is only re-sent when the player changes chunk or world.
 *
 * <p>The minimap is a 9×9 ASCII grid: rows are z-axis,
 * cols are x-axis, the centre cell {@code (4,4)} is the player's chunk.
 * Legend:
 * <pre>
 *  / = owned chunk (any faction)
 *  # = wilderness
 * </pre>
 */
public final class GuildMapService {

    private static final int VIEW_RADIUS = 4;     // 9×9 grid → ±4
    /**
     * 4 * 2 + 1 = 9 cells per row and per column.
     */
    public static final int VIEW_SIDE = VIEW_RADIUS * 2 + 1;

    /** Per-player opt-in toggle state, cleared on disconnect. */
    private static final Map<UUID, Boolean> enabled = new ConcurrentHashMap<>();

    /** Last (world, chunkX, chunkZ) rendered for each player — used to skip re-rendering when nothing changed. */
    private static final Map<UUID, LastSeen> lastSeen = new ConcurrentHashMap<>();

    private record LastSeen(String worldId, int chunkX, int chunkZ) {}

    private GuildMapService() {}

    /** Bind to Fabric events so per-player state is cleaned up on disconnect and server stop. */
    public static void register() {
        // Both maps are keyed by UUID and cleared together, so a reconnecting player starts with
        // the map off.
        ServerPlayConnectionEvents.DISCONNECT.register((class_3244 handler, MinecraftServer server) -> {
            enabled.remove(handler.field_14140.method_5667());
            lastSeen.remove(handler.field_14140.method_5667());
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            enabled.clear();
            lastSeen.clear();
        });
    }

    /**
     * A missing entry counts as off.
     */
    public static boolean isEnabled(UUID uuid) {
        return Boolean.TRUE.equals(enabled.get(uuid));
    }

    /** Toggle the map for {@code player}. Returns the new state. If turning on, also renders once. */
    public static boolean toggle(class_3222 player) {
        boolean nowEnabled = !isEnabled(player.method_5667());
        enabled.put(player.method_5667(), nowEnabled);
        if (nowEnabled) {
            render(player);
        } else {
            // Turning the map off drops the cached position along with the state.
            lastSeen.remove(player.method_5667());
        }
        return nowEnabled;
    }

    /** Re-renders the map only when the player has moved to another chunk or world. */
    public static void maybeRefresh(class_3222 player) {
        if (!isEnabled(player.method_5667())) return;
        String worldId = player.method_51469().method_27983().method_29177().toString();
        // An arithmetic shift by 4 floors block coordinates to chunk coordinates, negatives
        // included: x = 15 → 0, x = -1 → -1, x = -17 → -2.
        int cx = player.method_24515().method_10263() >> 4;
        int cz = player.method_24515().method_10260() >> 4;
        // The world id is compared too, because the same chunk coordinates exist in every world.
        LastSeen prev = lastSeen.get(player.method_5667());
        if (prev != null && prev.worldId.equals(worldId) && prev.chunkX == cx && prev.chunkZ == cz) {
            return; // still on the same chunk — the grid would be identical
        }
        render(player);
    }

    /** Renders and sends the ASCII grid as a chat message. */
    private static void render(class_3222 player) {
        ClaimService cs = FactionModule.claimService();
        // With no claim service nothing is sent and lastSeen stays unchanged, so the next
        // maybeRefresh tries again.
        if (cs == null) return;
        String worldId = player.method_51469().method_27983().method_29177().toString();
        int cx = player.method_24515().method_10263() >> 4;
        int cz = player.method_24515().method_10260() >> 4;
        StringBuilder sb = new StringBuilder();
        // dz picks the row and dx the column. Cells are separated by single spaces with none
        // trailing, and rows by '\n' with none after the last. That gives 9 lines of 17
        // characters, not counting colour codes.
        for (int dz = -VIEW_RADIUS; dz <= VIEW_RADIUS; dz++) {
            for (int dx = -VIEW_RADIUS; dx <= VIEW_RADIUS; dx++) {
                boolean claimed = cs.chunkOwner(worldId, cx + dx, cz + dz).isPresent();
                // The centre cell is bold yellow to mark the player's own chunk.
                if (dx == 0 && dz == 0) sb.append(claimed ? "§e§l/" : "§e§l#");
                else sb.append(claimed ? "§c/" : "§a#");
                if (dx < VIEW_RADIUS) sb.append(' ');
            }
            if (dz < VIEW_RADIUS) sb.append('\n');
        }
        player.method_7353(class_2561.method_43470(sb.toString()), false);
        // The position is cached only after the message has been sent.
        lastSeen.put(player.method_5667(), new LastSeen(worldId, cx, cz));
    }
}
