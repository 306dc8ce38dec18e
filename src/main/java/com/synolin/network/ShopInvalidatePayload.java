/*
 * Tells the receiver to refetch the shop, carrying a reason and the name of the player who caused
 * it, as two strings in a fixed order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Force une re-fetch de la boutique.
 * {@code reason} est informatif. {@code actorName} est le pseudo du
 * joueur qui a déclenché l'invalidation.
 */
public record ShopInvalidatePayload(String reason, String actorName) implements class_8710 {
    public static final class_8710.class_9154<ShopInvalidatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_invalidate"));

    public static final class_9139<class_9129, ShopInvalidatePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // Both fields are optional when sending, because a null is written as an empty
                // string.
                buf.method_10814(payload.reason == null ? "" : payload.reason);
                buf.method_10814(payload.actorName == null ? "" : payload.actorName);
            },
            buf -> {
                String reason = buf.method_19772();
                String actorName = buf.method_19772();
                // The decoder keeps empty strings, so a field sent as null arrives as "" rather
                // than null.
                return new ShopInvalidatePayload(reason, actorName);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
