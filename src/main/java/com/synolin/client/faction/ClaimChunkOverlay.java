package com.synolin.client.faction;

import com.synolin.network.ChunkOwnerPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client receiver for {@link ChunkOwnerPayload}. Forwards the owner of
 * the entered chunk to the faction NUI as a {@code chunk-announce}
 * event on the client thread.
 */
@Environment(EnvType.CLIENT)
public final class ClaimChunkOverlay {

    private ClaimChunkOverlay() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
            ChunkOwnerPayload.ID, (payload, ctx) -> {
                // announceChunk runs as a client-thread task. If the menu is not ready when it
                // runs, the event is dropped rather than queued.
                ctx.client().execute(() -> {
                    // announceChunk handles the neutral case
                    // (factionId null or empty) by flagging it as neutral.
                    FactionClient.announceChunk(
                        payload.factionId(),
                        payload.factionName(),
                        payload.factionTag());
                });
            });
    }
}
