package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * c2s: azioni richieste dal client nel menu Jobs.
 * type identifica l'azione, json ne contiene i parametri,
 * requestId e' una stringa opaca scelta dal client.
 */
public record JobsActionPayload(String type, String json, String requestId) implements class_8710 {

    public static final class_8710.class_9154<JobsActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "jobs_action"));

    public static final class_9139<class_9129, JobsActionPayload> CODEC =
            class_9139.method_56438(JobsActionPayload::encode, JobsActionPayload::decode);

    /**
     * Each null field becomes an empty string, so requestId arrives as "" when the client set
     * none. The three strings are positional, and decode reads them in this same order.
     */
    private static void encode(JobsActionPayload p, class_9129 buf) {
        buf.method_10814(p.type == null ? "" : p.type);
        buf.method_10814(p.json == null ? "" : p.json);
        buf.method_10814(p.requestId == null ? "" : p.requestId);
    }

    private static JobsActionPayload decode(class_9129 buf) {
        // Arguments are evaluated left to right, which keeps type, json and requestId lined up
        // with the write order.
        return new JobsActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
