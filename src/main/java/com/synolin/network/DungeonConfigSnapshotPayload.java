package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Snapshot of the dungeon config state. Payload body is a JSON string;
 * a null body is sent as {@code {}}.
 */
public record DungeonConfigSnapshotPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<DungeonConfigSnapshotPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_config_snapshot"));
    /**
     * Null json is encoded as "{}", so the receiver always gets a string. Decode keeps whatever
     * text arrives.
     */
    public static final class_9139<class_9129, DungeonConfigSnapshotPayload> CODEC = class_9139.method_56438(
        (v, b) -> b.method_10814(v.json == null ? "{}" : v.json),
        b -> new DungeonConfigSnapshotPayload(b.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
