package com.synolin.champions.util;

import com.synolin.champions.config.WeeklyReset;

import java.time.LocalDateTime;
import java.time.ZoneId;

/** Utilitaires temporels : ancre de cycle hebdomadaire et formatage. */
public final class TimeUtil {

    private TimeUtil() {}

    /**
     * Epoch-ms de la dernière occurrence de (jour, heure) avant/égale à {@code now},
     * servant d'ancre au cycle hebdomadaire.
     */
    public static long weekAnchor(WeeklyReset reset, LocalDateTime now) {
        LocalDateTime candidate = now
                .withHour(clampHour(reset.hour())).withMinute(0).withSecond(0).withNano(0);
        // diff ranges from -6 to 6. minusDays moves to the reset weekday within the same
        // Monday–Sunday week, which may still be later than now. Example: Tuesday 10:00 with a
        // Wednesday 20:00 reset gives diff -1, so Wednesday 20:00.
        int diff = candidate.getDayOfWeek().getValue() - reset.day().getValue();
        candidate = candidate.minusDays(diff);
        // That future Wednesday is after now, so the anchor steps back to the previous Wednesday.
        if (candidate.isAfter(now)) candidate = candidate.minusWeeks(1);
        return candidate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static int clampHour(int h) {
        // withHour throws outside 0..23, so out-of-range config hours are clamped instead.
        return Math.max(0, Math.min(23, h));
    }

    /** Formate une durée en chaîne lisible : {@code "3j 4h"}, {@code "5h 12m"} ou {@code "12m"}. */
    public static String humanDuration(long ms) {
        // Negative durations show "0m" and seconds are truncated. Example: 90 061 000 ms gives 90
        // 061 s, shown as "1j 1h".
        long sec = Math.max(0, ms / 1000);
        long d = sec / 86400, h = (sec % 86400) / 3600, m = (sec % 3600) / 60;
        if (d > 0) return d + "j " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        return m + "m";
    }
}
