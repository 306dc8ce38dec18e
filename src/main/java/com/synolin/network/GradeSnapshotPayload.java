/*
 * Carries the player's grade state from server to client as one JSON string, sent as UTF-8 bytes.
 */
package com.synolin.network;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** s2c: snapshot JSON dello stato grado del giocatore. */
public record GradeSnapshotPayload(String json) implements class_8710 {

    public static final class_8710.class_9154<GradeSnapshotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "grade_snapshot"));

    /**
     * Both encoder and decoder fix UTF-8, so non-ASCII text comes back the same. A null json goes
     * out as zero bytes and arrives as an empty string.
     */
    public static final class_9139<class_9129, GradeSnapshotPayload> CODEC =
            class_9139.method_56438(
                    (GradeSnapshotPayload v, class_9129 b) -> b.method_10813((v.json == null ? "" : v.json).getBytes(StandardCharsets.UTF_8)),
                    (class_9129 b) -> new GradeSnapshotPayload(new String(b.method_10795(), StandardCharsets.UTF_8))
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
