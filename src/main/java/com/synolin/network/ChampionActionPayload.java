/*
 * Carries a versioned champion action as a type string and a JSON string. The codec writes
 * version, type and json in that order, and decode reads them back in the same order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Generic champion admin action. [type] names the action and [json]
 * carries its body.
 */
public record ChampionActionPayload(int version, String type, String json) implements class_8710 {
    public static final class_8710.class_9154<ChampionActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "champion_action"));
    public static final class_9139<class_9129, ChampionActionPayload> CODEC = class_9139.method_56438(
        ChampionActionPayload::encode,
        ChampionActionPayload::decode
    );

    private static void encode(ChampionActionPayload payload, class_9129 buf) {
        buf.method_10804(payload.version);
        // Null strings are sent as empty strings, and decode does not turn them back into null, so
        // a null type arrives as "".
        buf.method_10814(payload.type == null ? "" : payload.type);
        buf.method_10814(payload.json == null ? "" : payload.json);
    }

    private static ChampionActionPayload decode(class_9129 buf) {
        return new ChampionActionPayload(buf.method_10816(), buf.method_19772(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
