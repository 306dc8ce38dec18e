package com.synolin.jobs.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Courbe d'XP déterministe d'un métier, niveaux 0…100, avec multiplicateurs par palier.
 * <p>
 * {@code xpToNext[n]} = XP requis pour passer du niveau {@code n} au suivant.
 * Le niveau max ({@link #MAX_LEVEL}) n'a plus de seuil suivant.
 * <p>
 * Table calculée une fois à la construction ; {@link #xpToNext}
 * et {@link #isMaxLevel} sont des lectures O(1). Anti-dérive entière : les multiplications
 * sont faites en double puis arrondies, cumulativement depuis le niveau 0.
 */
public final class LevelCurve {
    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 100;

    private final long[] xpToNext; // index 0..MAX_LEVEL ; xpToNext[MAX] inutilisé

    private LevelCurve(long[] xpToNext) {
        this.xpToNext = xpToNext;
    }

    /**
     * Construit la courbe depuis l'xp de base et la liste de tranches {@code (lo, hi, multiplicateur)}
     * (inclusif). Toute tranche absente vaut un multiplicateur de {@code 1.0}.
     */
    public static LevelCurve build(int xpBase, List<Range> rangeMultipliers) {
        // An xpBase of zero or less is treated as 1.
        long base = Math.max(1, xpBase);
        long[] arr = new long[MAX_LEVEL + 1];
        // The running product stays in double, and only the stored value is rounded, so rounding
        // errors never compound. Example: base 100 with ×1.1 on levels 1-10 gives 110, 121, 133
        // (133.1), 146 (146.41). arr[0] is always the plain base, so a range's factor at level 0
        // is never applied.
        double cumulative = base;
        arr[0] = Math.round(cumulative);
        for (int lvl = 1; lvl < MAX_LEVEL; lvl++) {
            // Le multiplicateur applicable au palier de la transition lvl → lvl+1
            // est celui de la tranche contenant le niveau de départ (lvl).
            cumulative *= multiplierFor(lvl, rangeMultipliers);
            // The floor of 1 covers factors of 0 or below. Once the product reaches 0 it stays
            // there, and every later level costs 1.
            arr[lvl] = Math.max(1L, Math.round(cumulative));
        }
        // xpToNext[MAX_LEVEL] reste 0 : le niveau max n'a pas de suivant.
        return new LevelCurve(arr);
    }

    private static double multiplierFor(int level, List<Range> ranges) {
        for (Range r : ranges) {
            // Overlapping ranges resolve to the first in YAML order.
            if (level >= r.lo() && level <= r.hi()) return r.factor();
        }
        return 1.0D;
    }

    /** XP requis pour passer du niveau {@code level} au suivant. Renvoie {@code Long.MAX_VALUE} si {@code level ≥ MAX}. */
    public long xpToNext(int level) {
        // Long.MAX_VALUE means no xp total can reach the next threshold.
        if (level >= MAX_LEVEL) return Long.MAX_VALUE;
        // Negative levels read the level 0 threshold.
        if (level <= MIN_LEVEL) return xpToNext[MIN_LEVEL];
        return xpToNext[level];
    }

    public boolean isMaxLevel(int level) {
        return level >= MAX_LEVEL;
    }

    /** Tranche de niveaux à multiplicateur, bornes inclusives. */
    public record Range(int lo, int hi, double factor) {}

    /**
     * Extrait les tranches depuis une map YAML de clés {@code "lo-hi"}
     * (découpées sur le premier '-'). Les entrées mal formées sont ignorées silencieusement
     * (la courbe retombera à ×1 sur ces niveaux).
     */
    public static List<Range> parseRanges(Map<String, ? extends Number> raw) {
        List<Range> ranges = new ArrayList<>();
        if (raw == null) return ranges;
        for (Map.Entry<String, ? extends Number> e : raw.entrySet()) {
            String key = e.getKey();
            if (key == null || e.getValue() == null) continue;
            int dash = key.indexOf('-');
            // Skips keys without '-' or starting with '-', so a negative lo cannot be written.
            // "5-" and "5-10-2" fail parsing below and are skipped too.
            if (dash <= 0) continue;
            try {
                int lo = Integer.parseInt(key.substring(0, dash).trim());
                int hi = Integer.parseInt(key.substring(dash + 1).trim());
                // Reversed ranges such as "20-10" are dropped.
                if (lo <= hi) ranges.add(new Range(lo, hi, e.getValue().doubleValue()));
            } catch (NumberFormatException ignored) {
                // clé de tranche mal formée : ignorée
            }
        }
        return ranges;
    }
}
