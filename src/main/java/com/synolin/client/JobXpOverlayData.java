package com.synolin.client;

import com.synolin.network.JobXpGainPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** État client du toast d'XP de job. */
@Environment(EnvType.CLIENT)
public final class JobXpOverlayData {

    /** Fenêtre d'agrégation : au-delà, le cumul repart à zéro. */
    private static final long WINDOW_MS = 3000L;

    /** Durée de maintien du toast après le dernier gain. */
    public static final long HOLD_MS = 2600L;

    /** Durée de fondu sortant. */
    public static final long FADE_MS = 600L;

    /** Durée du fondu entrant (intensité ramp-up pour éviter l'apparition brutale). */
    private static final long FADE_IN_MS = 150L;

    private static String jobId = "";
    private static int gain;
    private static int cumul;
    private static int level;
    private static float percent;
    private static boolean maxed;

    /** Instant du dernier gain reçu (ou {@code -1} si jamais). */
    private static long lastUpdate = -1L;
    /** Instant d'apparition de la fenêtre courante. */
    private static long appearAt;

    private JobXpOverlayData() {}

    /** Met à jour l'état avec un nouveau gain d'XP. */
    public static void update(JobXpGainPayload p) {
        long now = System.currentTimeMillis();
        boolean wasVisible = isVisible(now);
        // Gains add up only for the same job, while the toast is visible, and within 3 000 ms of
        // the previous gain. Visibility lasts 3 200 ms, so the window is the tighter limit.
        if (p.jobId().equals(jobId) && wasVisible && (now - lastUpdate) <= WINDOW_MS) {
            cumul += p.gain();
        } else {
            cumul = p.gain();
            // Switching job, or a gap longer than the window, resets the total and replays the
            // fade-in.
            appearAt = now; // nouvelle fenêtre → repart le fondu entrant
        }
        if (!wasVisible) appearAt = now;
        jobId = p.jobId();
        gain = p.gain();
        level = p.level();
        percent = p.percent();
        maxed = p.maxed();
        // Set last, so the isVisible check above still saw the previous gain.
        lastUpdate = now;
    }

    /** True tant que le toast est visible (maintien + fondu). */
    public static boolean isVisible(long now) {
        // Visible for 3 200 ms after the latest gain (2 600 ms hold plus 600 ms fade).
        return lastUpdate >= 0 && (now - lastUpdate) < HOLD_MS + FADE_MS;
    }

    /** Alpha 0..1 du toast selon l'instant donné. */
    public static float alpha(long now) {
        if (lastUpdate < 0) return 0f;
        long sinceLast = now - lastUpdate;
        float fadeOut = sinceLast <= HOLD_MS ? 1f : 1f - (sinceLast - HOLD_MS) / (float) FADE_MS;
        // Fade-in is measured from appearAt and fade-out from lastUpdate. Each gain in the window
        // extends the hold without replaying the fade-in.
        float fadeIn = Math.min(1f, (now - appearAt) / (float) FADE_IN_MS);
        return Math.max(0f, Math.min(1f, Math.min(fadeIn, fadeOut)));
    }

    public static String jobId() { return jobId; }
    public static int gain() { return gain; }
    public static int cumul() { return cumul; }
    public static int level() { return level; }
    public static float percent() { return percent; }
    public static boolean maxed() { return maxed; }
}
