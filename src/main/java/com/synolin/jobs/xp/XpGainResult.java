package com.synolin.jobs.xp;

import com.synolin.jobs.JobType;

import java.util.List;

/**
 * Résultat d'un gain d'XP, montées multi-niveaux comprises
 * (un même gain peut faire passer plusieurs niveaux).
 */
public record XpGainResult(
        JobType job,
        long gained,              // XP effectivement ajoutée (après boost)
        int oldLevel,
        int newLevel,
        long xpInLevel,           // XP restante dans le niveau courant
        long xpToNext,            // seuil du niveau courant (0 si MAX)
        boolean maxed,            // le métier est au niveau maximal après ce gain
        List<Integer> newlyUnlockedRewards,
        int jobsLevel             // niveau métier global après gain éventuel
) {
    public boolean leveledUp() {
        return newLevel > oldLevel;
    }

    public int levelsGained() {
        // Never negative, because applyXp only raises levels.
        return newLevel - oldLevel;
    }

    /** Fraction de progression dans le niveau courant, 0..1 (1 si MAX). */
    public float percent() {
        // Guards the division: xpToNext is 0 at max level. Otherwise, for example, 30 of 120 gives
        // 0.25, clamped to 0..1.
        if (maxed || xpToNext <= 0) return 1f;
        return Math.max(0f, Math.min(1f, (float) xpInLevel / xpToNext));
    }
}
