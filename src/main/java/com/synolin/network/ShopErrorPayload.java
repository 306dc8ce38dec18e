/*
 * Carries a shop error as a request id, a code and a message, written and read back as three
 * strings in the same order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShopErrorPayload(String requestId, String code, String message) implements class_8710 {
    public static final class_8710.class_9154<ShopErrorPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_error"));

    public static final class_9139<class_9129, ShopErrorPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // Only the request id round-trips to null: null is sent as "" and "" is read back
                // as null. A null message arrives as "", and code gets no substitution.
                buf.method_10814(payload.requestId == null ? "" : payload.requestId);
                buf.method_10814(payload.code);
                buf.method_10814(payload.message == null ? "" : payload.message);
            },
            buf -> {
                String requestId = buf.method_19772();
                String code = buf.method_19772();
                String message = buf.method_19772();
                return new ShopErrorPayload(requestId.isEmpty() ? null : requestId, code, message);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
