/*
 * Tells the client how much XP one job just gave. It also sends the job's current level, the
 * progress percent toward the next level, and whether the job is maxed.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * s2c: notifica al client l'XP ottenuto in un Job, con info sul
 * progresso attuale (livello + percentuale verso il prossimo).
 */
public record JobXpGainPayload(
        String jobId,
        int gain,
        int level,
        float percent,
        boolean maxed
) implements class_8710 {

    public static final class_8710.class_9154<JobXpGainPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "job_xp_gain"));

    public static final class_9139<class_9129, JobXpGainPayload> CODEC =
            class_9139.method_56438(JobXpGainPayload::encode, JobXpGainPayload::decode);

    /**
     * Fields are written in record order with no tags. Decode must read jobId, gain, level,
     * percent and maxed in exactly this sequence, or every later value shifts.
     */
    private static void encode(JobXpGainPayload p, class_9129 buf) {
        buf.method_10814(p.jobId == null ? "" : p.jobId);
        // gain and level use the method_10804 and method_10816 pair. This differs from the
        // method_53002 and readInt pair in RaidLeaderboardPayload, and each side must use its own
        // partner.
        buf.method_10804(p.gain);
        buf.method_10804(p.level);
        buf.method_52941(p.percent);
        buf.method_52964(p.maxed);
    }

    private static JobXpGainPayload decode(class_9129 buf) {
        String jobId = buf.method_19772();
        int gain = buf.method_10816();
        int level = buf.method_10816();
        float pct = buf.readFloat();
        boolean maxed = buf.readBoolean();
        return new JobXpGainPayload(jobId, gain, level, pct, maxed);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
