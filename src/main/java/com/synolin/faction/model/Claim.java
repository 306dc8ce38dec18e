/*
 * One faction's claim on a single chunk; key() drops the owner and claim metadata, leaving world
 * plus chunk coordinates to identify the chunk.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record Claim(
        UUID factionId,
        String world,
        int chunkX,
        int chunkZ,
        long claimedAt,
        UUID claimedBy
) {
    public ChunkKey key() { return new ChunkKey(world, chunkX, chunkZ); }

    public record ChunkKey(String world, int chunkX, int chunkZ) {}
}
