/*
 * Holds the currency name and the rank-up broadcast and logging switches; the defaults enable both
 * switches.
 */
package com.synolin.grade.config;

/** Réglages généraux du module Grade. */
public record GradeSettings(String currencyName, boolean broadcastRankups, boolean logRankups) {

    public static GradeSettings defaults() {
        return new GradeSettings("Cobbledollars", true, true);
    }
}
