/*
 * Carries one shop action as three strings: a type, an optional JSON body and an optional request
 * id. The encoder writes them in a fixed order and the decoder reads them back in that same order,
 * so both lambdas must change together.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShopActionPayload(String type, String jsonPayload, String requestId) implements class_8710 {
    public static final class_8710.class_9154<ShopActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_action"));

    public static final class_9139<class_9129, ShopActionPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10814(payload.type);
                // A null body or request id is sent as an empty string, and the decoder turns an
                // empty string back into null, so null and "" both arrive as null.
                buf.method_10814(payload.jsonPayload == null ? "" : payload.jsonPayload);
                buf.method_10814(payload.requestId == null ? "" : payload.requestId);
            },
            buf -> {
                String type = buf.method_19772();
                String json = buf.method_19772();
                String requestId = buf.method_19772();
                return new ShopActionPayload(type, json.isEmpty() ? null : json, requestId.isEmpty() ? null : requestId);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
