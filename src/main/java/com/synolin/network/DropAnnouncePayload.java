/*
 * Announces a drop as a name plus a list of reward strings. On the wire the name comes first, then
 * the reward count, then each reward. Decode reads them back in the same order into a new list.
 */
package com.synolin.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DropAnnouncePayload(String pokemonName, List<String> rewards) implements class_8710 {
    public static final class_8710.class_9154<DropAnnouncePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("synolin", "drop_announce"));
    public static final class_9139<class_9129, DropAnnouncePayload> CODEC = class_9139.method_56438(
        DropAnnouncePayload::encode,
        DropAnnouncePayload::decode
    );

    private static void encode(DropAnnouncePayload payload, class_9129 buf) {
        buf.method_10814(payload.pokemonName == null ? "" : payload.pokemonName);
        // A null list writes a count of 0 and no entries, and null entries are written as "". For
        // example, ["a", null] is sent as 2, "a", "" and decodes as ["a", ""].
        buf.method_10804(payload.rewards == null ? 0 : payload.rewards.size());
        if (payload.rewards != null) {
            for (String r : payload.rewards) {
                buf.method_10814(r == null ? "" : r);
            }
        }
    }

    private static DropAnnouncePayload decode(class_9129 buf) {
        String name = buf.method_19772();
        int n = buf.method_10816();
        List<String> rewards = new ArrayList<>(n);
        for (int i = 0; i < n; i++) rewards.add(buf.method_19772());
        return new DropAnnouncePayload(name, rewards);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
