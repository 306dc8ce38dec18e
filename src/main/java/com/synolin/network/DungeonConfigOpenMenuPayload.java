/*
 * Defines a payload with no components, registered under synolin:dungeon_config_open_menu.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Signals opening the Dungeon Config menu. Pure one-shot signal, no payload.
 */
public record DungeonConfigOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<DungeonConfigOpenMenuPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("synolin", "dungeon_config_open_menu"));
    /**
     * The encoder writes nothing, and the decoder builds a new instance each time instead of
     * reusing one shared object.
     */
    public static final class_9139<class_9129, DungeonConfigOpenMenuPayload> CODEC =
        class_9139.method_56438((v, b) -> {}, b -> new DungeonConfigOpenMenuPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
