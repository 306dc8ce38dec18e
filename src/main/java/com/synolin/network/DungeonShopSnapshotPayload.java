/*
 * Wraps one JSON string, which the codec writes and reads back into a new record; method_56479
 * returns the fixed ID.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonShopSnapshotPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<DungeonShopSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_shop_snapshot"));
    public static final class_9139<class_9129, DungeonShopSnapshotPayload> CODEC = class_9139.method_56438(
            (v, buf) -> buf.method_10814(v.json == null ? "{}" : v.json),
            buf -> new DungeonShopSnapshotPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
