/*
 * Carries a version number and an error message. The codec writes the version first and the
 * message second, and decode reads them in that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ChampionErrorPayload(int version, String message) implements class_8710 {
    public static final class_8710.class_9154<ChampionErrorPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "champion_error"));
    public static final class_9139<class_9129, ChampionErrorPayload> CODEC = class_9139.method_56438(
        ChampionErrorPayload::encode,
        ChampionErrorPayload::decode
    );

    private static void encode(ChampionErrorPayload payload, class_9129 buf) {
        buf.method_10804(payload.version);
        // A null message is sent as an empty string and decodes as "", not null, so a receiver
        // never sees a null message.
        buf.method_10814(payload.message == null ? "" : payload.message);
    }

    private static ChampionErrorPayload decode(class_9129 buf) {
        return new ChampionErrorPayload(buf.method_10816(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
