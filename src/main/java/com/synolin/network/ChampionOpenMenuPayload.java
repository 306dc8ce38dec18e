/*
 * Defines a payload with no components, registered under synolin:champion_open_menu.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Zero-byte payload that signals opening the Champion menu. */
public record ChampionOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<ChampionOpenMenuPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "champion_open_menu"));
    /**
     * method_56431 builds the codec around this one shared instance, since a record with no
     * components has no values to write.
     */
    public static final class_9139<class_9129, ChampionOpenMenuPayload> CODEC = class_9139.method_56431(new ChampionOpenMenuPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
