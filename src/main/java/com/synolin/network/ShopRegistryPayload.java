/*
 * Sends the shop registry as one JSON string, with the same length cap on both encode and decode.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Transporte le registry de la boutique sous forme de JSON (2 Mo max).
 */
public record ShopRegistryPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ShopRegistryPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_registry"));

    /**
     * 2 * 1024 * 1024 = 2,097,152, passed to both the write and the read call so the two stay in
     * step.
     */
    private static final int MAX_LEN = 2 * 1024 * 1024;

    public static final class_9139<class_9129, ShopRegistryPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10788(payload.json == null ? "" : payload.json, MAX_LEN),
            buf -> new ShopRegistryPayload(buf.method_10800(MAX_LEN))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
