package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FactionOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<FactionOpenMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "faction_open_menu"));
    /**
     * Empty codec: nothing is written, and the decoder builds a new instance without reading. The
     * payload id is the whole message.
     */
    public static final class_9139<class_9129, FactionOpenMenuPayload> CODEC =
            class_9139.method_56438(
                    (v, buf) -> {},
                    buf -> new FactionOpenMenuPayload()
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
