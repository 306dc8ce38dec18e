package com.synolin.client.faction;

import com.synolin.network.FactionOwnClaimsPayload;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Per-client cache of chunks owned by the local player's own faction.
 * Replaced atomically when the server emits a new
 * {@link FactionOwnClaimsPayload}. Read every frame from the renderer.
 *
 * <p>Key layout: {@code (worldId, chunkX, chunkZ)}. Unmodifiable set +
 * volatile write for cheap atomic snapshot replacement, no
 * synchronization needed on the render thread.
 */
@Environment(EnvType.CLIENT)
public final class OwnClaimsCache {

    /**
     * Record equality covers all three fields, so the same coordinates in two worlds are two
     * different keys.
     */
    @Environment(EnvType.CLIENT)
    public record Key(String worldId, int chunkX, int chunkZ) {}

    /**
     * Replaced as a whole when the server sends a new payload; readers
     * always see a complete, unmodifiable set.
     */
    private static volatile Set<Key> snapshot = Collections.emptySet();

    private OwnClaimsCache() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
            FactionOwnClaimsPayload.ID, (payload, ctx) -> {
                // Twice the count keeps the default 0.75 load factor from forcing a rehash while
                // filling. Duplicate refs collapse into one key.
                Set<Key> next = new HashSet<>(payload.chunks().size() * 2);
                for (FactionOwnClaimsPayload.ChunkRef c : payload.chunks()) {
                    next.add(new Key(c.worldId(), c.chunkX(), c.chunkZ()));
                }
                snapshot = Collections.unmodifiableSet(next);
            });
    }

    /** Snapshot of the cache for the renderer. */
    public static Set<Key> get() {
        return snapshot;
    }
}
