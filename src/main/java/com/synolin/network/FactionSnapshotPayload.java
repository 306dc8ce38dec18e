/*
 * Carries a faction snapshot as kind, JSON and request id strings, encoded and decoded in that
 * order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FactionSnapshotPayload(String kind, String json, String requestId) implements class_8710 {
    public static final class_8710.class_9154<FactionSnapshotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "faction_snapshot"));
    public static final class_9139<class_9129, FactionSnapshotPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {
                // kind and json are written with no null fallback; only requestId has one.
                buf.method_10814(v.kind);
                buf.method_10814(v.json);
                buf.method_10814(v.requestId == null ? "" : v.requestId);
            },
            buf -> {
                String kind = buf.method_19772();
                String json = buf.method_19772();
                String requestId = buf.method_19772();
                // An empty requestId decodes as null; kind and json are passed through as read.
                return new FactionSnapshotPayload(kind, json, requestId.isEmpty() ? null : requestId);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
