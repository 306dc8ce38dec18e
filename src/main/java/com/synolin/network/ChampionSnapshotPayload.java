/*
 * Sends a versioned JSON snapshot for the champion feature. The codec writes the version and then
 * the JSON, and reads them back in that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ChampionSnapshotPayload(int version, String json) implements class_8710 {
    public static final class_8710.class_9154<ChampionSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "champion_snapshot"));
    public static final class_9139<class_9129, ChampionSnapshotPayload> CODEC = class_9139.method_56438(
        ChampionSnapshotPayload::encode,
        ChampionSnapshotPayload::decode
    );

    private static void encode(ChampionSnapshotPayload payload, class_9129 buf) {
        buf.method_10804(payload.version);
        // Null JSON is written as an empty string, and decode keeps it, so the receiver gets ""
        // rather than null or an empty object.
        buf.method_10814(payload.json == null ? "" : payload.json);
    }

    private static ChampionSnapshotPayload decode(class_9129 buf) {
        return new ChampionSnapshotPayload(buf.method_10816(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
