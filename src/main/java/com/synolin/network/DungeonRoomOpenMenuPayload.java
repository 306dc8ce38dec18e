/*
 * Has no fields: the codec writes nothing and builds a new empty record on read, so the ID alone
 * marks the message.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Signal to open the in-run dungeon room menu. Carries no data.
 */
public record DungeonRoomOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<DungeonRoomOpenMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_room_open_menu"));
    public static final class_9139<class_9129, DungeonRoomOpenMenuPayload> CODEC =
            class_9139.method_56438(
                    (v, buf) -> {},
                    buf -> new DungeonRoomOpenMenuPayload()
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
