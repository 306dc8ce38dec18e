/*
 * Sends the player's jobs state from server to client as one JSON string.
 */
package com.synolin.network;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * s2c: snapshot JSON dello stato jobs del player,
 * scritto come array di byte UTF-8.
 */
public record JobsSnapshotPayload(String json) implements class_8710 {

    public static final class_8710.class_9154<JobsSnapshotPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "jobs_snapshot"));

    /**
     * The string is written as a UTF-8 byte array with method_10813 and rebuilt from method_10795
     * with the same charset. A null json is sent as zero bytes, so the client sees an empty string
     * and never null.
     */
    public static final class_9139<class_9129, JobsSnapshotPayload> CODEC =
            class_9139.method_56438(
                    (JobsSnapshotPayload v, class_9129 b) -> b.method_10813((v.json == null ? "" : v.json).getBytes(StandardCharsets.UTF_8)),
                    (class_9129 b) -> new JobsSnapshotPayload(new String(b.method_10795(), StandardCharsets.UTF_8))
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
