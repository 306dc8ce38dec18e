/*
 * Carries a shop action as type, JSON body and request id, written and read as strings in that
 * order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonShopActionPayload(String type, String jsonPayload, String requestId) implements class_8710 {
    public static final class_8710.class_9154<DungeonShopActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_shop_action"));
    public static final class_9139<class_9129, DungeonShopActionPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {
                // type is written without a null substitute; the next two fields use "" for null.
                buf.method_10814(v.type);
                buf.method_10814(v.jsonPayload == null ? "" : v.jsonPayload);
                buf.method_10814(v.requestId == null ? "" : v.requestId);
            },
            buf -> {
                String type = buf.method_19772();
                String json = buf.method_19772();
                String requestId = buf.method_19772();
                // An empty json or requestId is read as null, so a sent "" cannot be told apart
                // from a sent null.
                return new DungeonShopActionPayload(type, json.isEmpty() ? null : json, requestId.isEmpty() ? null : requestId);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
