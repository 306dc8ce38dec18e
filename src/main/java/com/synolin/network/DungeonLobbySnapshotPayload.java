/*
 * Carries a snapshot as kind, JSON and request id strings, encoded and decoded in that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonLobbySnapshotPayload(String kind, String json, String requestId) implements class_8710 {
    public static final class_8710.class_9154<DungeonLobbySnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_lobby_snapshot"));
    public static final class_9139<class_9129, DungeonLobbySnapshotPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {
                // A null kind is sent as "full", so receivers get "full" where the sender had
                // null. A null json becomes "" and stays "" after decoding.
                buf.method_10814(v.kind == null ? "full" : v.kind);
                buf.method_10814(v.json == null ? "" : v.json);
                buf.method_10814(v.requestId == null ? "" : v.requestId);
            },
            buf -> {
                String kind = buf.method_19772();
                String json = buf.method_19772();
                String requestId = buf.method_19772();
                // Only requestId turns back into null when empty. A record built with a null
                // requestId arrives with null, while a null json arrives as "".
                return new DungeonLobbySnapshotPayload(kind, json, requestId.isEmpty() ? null : requestId);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
