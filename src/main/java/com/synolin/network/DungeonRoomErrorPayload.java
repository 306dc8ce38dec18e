/*
 * Carries a room error reply as request id, code and message strings, in a fixed order shared by
 * the encoder and the decoder.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonRoomErrorPayload(String requestId, String code, String message) implements class_8710 {
    public static final class_8710.class_9154<DungeonRoomErrorPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_room_error"));
    public static final class_9139<class_9129, DungeonRoomErrorPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {
                // All three fields are null-guarded on write, each falling back to "".
                buf.method_10814(v.requestId == null ? "" : v.requestId);
                buf.method_10814(v.code == null ? "" : v.code);
                buf.method_10814(v.message == null ? "" : v.message);
            },
            buf -> {
                String requestId = buf.method_19772();
                String code = buf.method_19772();
                String message = buf.method_19772();
                // Only requestId regains null on read; code and message keep "" when the sender
                // had null.
                return new DungeonRoomErrorPayload(requestId.isEmpty() ? null : requestId, code, message);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
