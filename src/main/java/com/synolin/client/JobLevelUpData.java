package com.synolin.client;

import com.synolin.network.JobXpGainPayload;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** État client du popup de level-up job. */
@Environment(EnvType.CLIENT)
public final class JobLevelUpData {

    /** Durée de maintien du popup centre. */
    public static final long HOLD_MS = 2200L;

    /** Durée de fondu sortant. */
    public static final long FADE_MS = 600L;

    private static final long FADE_IN_MS = 180L;

    /** Dernier niveau connu par job — détecte les hausses depuis les snapshots. */
    private static final Map<String, Integer> lastLevel = new HashMap<>();

    private static String job = "";
    private static int level;
    private static long shownAt = -1L;

    private JobLevelUpData() {}

    /**
     * Appelé à chaque snapshot : compare le niveau au précédent connu. Si une hausse
     * est détectée, déclenche le popup ; sinon séquence XP gain (son tick).
     */
    public static void onPayload(JobXpGainPayload p) {
        // put returns the previous level. The first payload for a job only records its level, so
        // it plays the XP tick rather than a popup.
        Integer prev = lastLevel.put(p.jobId(), p.level());
        // An equal or lower level counts as a plain XP gain.
        if (prev != null && p.level() > prev) {
            job = p.jobId();
            level = p.level();
            // A new level-up restarts the timer and replaces any popup still on screen.
            shownAt = System.currentTimeMillis();
            JobSounds.levelUp();
        } else {
            // Pas de niveau-up → juste un gain d'XP (debounce dans JobSounds.xpGain).
            JobSounds.xpGain();
        }
    }

    /** True tant que le popup est visible (maintien + fondu). */
    public static boolean isVisible(long now) {
        // Visible for 2 800 ms in total (2 200 ms hold plus 600 ms fade).
        return shownAt >= 0 && now - shownAt < HOLD_MS + FADE_MS;
    }

    /** Alpha 0..1 du popup. */
    public static float alpha(long now) {
        if (shownAt < 0) return 0f;
        long since = now - shownAt;
        // Example: at 2 500 ms, fadeOut = 1 − 300/600 = 0.5.
        float fadeOut = since <= HOLD_MS ? 1f : 1f - (since - HOLD_MS) / (float) FADE_MS;
        // Example: at 90 ms, fadeIn = 90/180 = 0.5. The smaller of the two ramps wins.
        float fadeIn = Math.min(1f, since / (float) FADE_IN_MS);
        return Math.max(0f, Math.min(1f, Math.min(fadeIn, fadeOut)));
    }

    public static String job() { return job; }
    public static int level() { return level; }
}
