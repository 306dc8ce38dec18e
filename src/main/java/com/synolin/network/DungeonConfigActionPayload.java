package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Generic dungeon-config admin action. [type] identifies the action;
 * [jsonPayload] carries the action-specific body (nullable).
 * [requestId] is a correlation id (nullable). Empty strings on the wire
 * decode as null.
 */
public record DungeonConfigActionPayload(String type, String jsonPayload, String requestId) implements class_8710 {
    public static final class_8710.class_9154<DungeonConfigActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_config_action"));
    public static final class_9139<class_9129, DungeonConfigActionPayload> CODEC = class_9139.method_56438(
        (v, b) -> {
            // type is written as given, with no null check, unlike the two nullable fields.
            b.method_10814(v.type);
            b.method_10814(v.jsonPayload == null ? "" : v.jsonPayload);
            b.method_10814(v.requestId == null ? "" : v.requestId);
        },
        b -> {
            String t = b.method_19772();
            String j = b.method_19772();
            String r = b.method_19772();
            // Null is sent as empty and empty decodes back to null, so a deliberately empty value
            // can't be told apart from null. type is kept exactly as read.
            return new DungeonConfigActionPayload(t, j.isEmpty() ? null : j, r.isEmpty() ? null : r);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
