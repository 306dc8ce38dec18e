package com.synolin.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server &rarr; client notification carrying the faction id, name and tag of
 * the owner of a claimed chunk.
 */
public record ChunkOwnerPayload(String factionId, String factionName, String factionTag)
        implements class_8710 {

    public static final class_8710.class_9154<ChunkOwnerPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("synolin", "chunk_owner"));

    public static final class_9139<class_2540, ChunkOwnerPayload> CODEC = class_9139.method_56438(
        (v, b) -> {
            // Fields go to method_10814 as given, with none of the null substitution the other
            // payloads use. The write order must match the reader below.
            b.method_10814(v.factionId);
            b.method_10814(v.factionName);
            b.method_10814(v.factionTag);
        },
        b -> new ChunkOwnerPayload(b.method_19772(), b.method_19772(), b.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Register the payload type as server-to-client. */
    public static void register() {
        // Registered only for the server-to-client direction. CODEC is typed on class_2540 rather
        // than class_9129.
        PayloadTypeRegistry
            .playS2C().register(ID, CODEC);
    }
}
