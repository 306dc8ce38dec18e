/*
 * Carries a snapshot of the held item, tied to a request id, as three strings written and read
 * back in one fixed order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Snapshot de l'item tenu en main.
 * {@code itemId} peut être vide.
 */
public record ShopHeldItemPayload(String requestId, String itemId, String displayName) implements class_8710 {
    public static final class_8710.class_9154<ShopHeldItemPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_held_item"));

    public static final class_9139<class_9129, ShopHeldItemPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // Each null field is sent as an empty string, so the encoder accepts a null in any
                // of the three.
                buf.method_10814(payload.requestId == null ? "" : payload.requestId);
                buf.method_10814(payload.itemId == null ? "" : payload.itemId);
                buf.method_10814(payload.displayName == null ? "" : payload.displayName);
            },
            buf -> {
                String requestId = buf.method_19772();
                String itemId = buf.method_19772();
                String displayName = buf.method_19772();
                // Empty strings are kept as they are: a null request id or item id arrives as "",
                // never null, so readers must test for empty strings rather than null.
                return new ShopHeldItemPayload(requestId, itemId, displayName);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
