/*
 * Carries no data: the encoder writes nothing and the decoder makes a new empty record, so the ID
 * alone identifies the message.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonShopOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<DungeonShopOpenMenuPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_shop_open_menu"));
    public static final class_9139<class_9129, DungeonShopOpenMenuPayload> CODEC = class_9139.method_56438(
            (v, buf) -> {},
            buf -> new DungeonShopOpenMenuPayload()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
