/*
 * Asks for the menu to open; the packet carries no data, so only its id tells it apart from other
 * packets.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Packet vide : demande l'ouverture du menu.
 */
public record ShopOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<ShopOpenMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "shop_open_menu"));

    /**
     * Nothing is written, and decoding builds a fresh empty record, so the buffer is left
     * untouched both ways.
     */
    public static final class_9139<class_9129, ShopOpenMenuPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {},
            buf -> new ShopOpenMenuPayload()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
