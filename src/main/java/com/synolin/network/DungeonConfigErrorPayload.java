/*
 * Reports a failed dungeon-config action with a request id, an error code and a message, written
 * and read in that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * An action failed. [requestId] matches the request so the error can be
 * tied to the specific in-flight request.
 */
public record DungeonConfigErrorPayload(String requestId, String code, String message) implements class_8710 {
    public static final class_8710.class_9154<DungeonConfigErrorPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_config_error"));
    public static final class_9139<class_9129, DungeonConfigErrorPayload> CODEC = class_9139.method_56438(
        (v, b) -> {
            // Each null field is sent as an empty string, but only requestId is mapped back to
            // null. A null id round-trips to null, while a null code or message arrives as "".
            b.method_10814(v.requestId == null ? "" : v.requestId);
            b.method_10814(v.code == null ? "" : v.code);
            b.method_10814(v.message == null ? "" : v.message);
        },
        b -> {
            String r = b.method_19772();
            String c = b.method_19772();
            String m = b.method_19772();
            return new DungeonConfigErrorPayload(r.isEmpty() ? null : r, c, m);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
