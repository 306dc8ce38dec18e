/*
 * Sends a list of chunk references, each a world id string and two int coordinates, as a count
 * followed by the entries. Unlike the other payloads, its codec is typed on class_2540, and
 * register() adds it to the server-to-client play registry.
 */
package com.synolin.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C list of the chunks claimed by the player's own faction.
 *
 * Lightweight: per-chunk ref only carries (worldId, chunkX, chunkZ) -- no
 * owner / kind.
 */
public record FactionOwnClaimsPayload(List<ChunkRef> chunks) implements class_8710 {
    public static final class_8710.class_9154<FactionOwnClaimsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "faction_own_claims"));

    public static final class_9139<class_2540, FactionOwnClaimsPayload> CODEC =
            class_9139.method_56438(
                    (v, buf) -> {
                        // The layout is the count, then worldId, chunkX and chunkZ for each chunk;
                        // two chunks give 2 followed by two such triples.
                        buf.method_10804(v.chunks.size());
                        for (ChunkRef c : v.chunks) {
                            buf.method_10814(c.worldId());
                            buf.method_10804(c.chunkX());
                            buf.method_10804(c.chunkZ());
                        }
                    },
                    buf -> {
                        int n = buf.method_10816();
                        List<ChunkRef> out = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // Java evaluates constructor arguments left to right, so the three
                            // reads fill worldId, chunkX and chunkZ in the order they were
                            // written.
                            out.add(new ChunkRef(buf.method_19772(), buf.method_10816(), buf.method_10816()));
                        }
                        return new FactionOwnClaimsPayload(out);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void register() {
        // Registers ID with CODEC for server-to-client play traffic only.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public record ChunkRef(String worldId, int chunkX, int chunkZ) {}
}
