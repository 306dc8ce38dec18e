/*
 * Carries a faction error reply as request id, code and message, written and read as strings in
 * that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FactionErrorPayload(String requestId, String code, String message) implements class_8710 {
    public static final class_8710.class_9154<FactionErrorPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "faction_error"));
    public static final class_9139<class_9129, FactionErrorPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {
                buf.method_10814(v.requestId == null ? "" : v.requestId);
                // code is written as given, with no "" fallback, unlike the requestId and message
                // around it.
                buf.method_10814(v.code);
                buf.method_10814(v.message == null ? "" : v.message);
            },
            buf -> {
                String requestId = buf.method_19772();
                String code = buf.method_19772();
                String message = buf.method_19772();
                // Only an empty requestId is turned into null; a null message arrives as "", and
                // code is passed through as read.
                return new FactionErrorPayload(requestId.isEmpty() ? null : requestId, code, message);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
