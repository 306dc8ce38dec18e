package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Snapshot JSON envoyé au client. {@code kind} identifie la structure à décoder.
 * {@code requestId} est optionnel : permet de corréler une réponse à une
 * requête précise.
 *
 * <p>{@link #json} embarque directement le payload JSON (2 Mo max).</p>
 */
public record ShopSnapshotPayload(String kind, String json, String requestId) implements class_8710 {
    public static final class_8710.class_9154<ShopSnapshotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_snapshot"));

    /**
     * 2,097,152, used on both write and read of json only. kind and requestId go through the
     * default string write.
     */
    private static final int MAX_JSON = 2 * 1024 * 1024;

    public static final class_9139<class_9129, ShopSnapshotPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10814(payload.kind);
                // json has no null fallback here, unlike requestId, so callers must always supply
                // a string.
                buf.method_10788(payload.json, MAX_JSON);
                buf.method_10814(payload.requestId == null ? "" : payload.requestId);
            },
            buf -> {
                String kind = buf.method_19772();
                String json = buf.method_10800(MAX_JSON);
                String requestId = buf.method_19772();
                // Only requestId turns "" back into null. An empty json arrives as "".
                return new ShopSnapshotPayload(kind, json, requestId.isEmpty() ? null : requestId);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
