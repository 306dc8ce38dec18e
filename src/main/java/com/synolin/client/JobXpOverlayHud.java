/*
 * Draws a small card in the top-left corner of the HUD each time a job gains XP, and reads all of
 * its values from the static getters of JobXpOverlayData. Each frame takes one timestamp and uses
 * it to decide whether the card shows and how opaque it is. That opacity fades every color through
 * mulAlpha and also slides the card to the left as it fades. The card has three parts laid out top
 * to bottom: the job name with the gain, then the total gained and the level or percent, then a
 * progress bar. Nothing is drawn until register has been called.
 */
package com.synolin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Petite notification top-gauche affichée à chaque gain d'XP de métier. Style
 * discret, semi-transparent, slide-in et fondu pilotés par l'alpha exposé par
 * {@link JobXpOverlayData}.
 *
 * <p>Rendue dans le HUD vanilla, à l'opposé du leaderboard raid (top droite).
 */
@Environment(EnvType.CLIENT)
public final class JobXpOverlayHud {

    /**
     * Layout sizes are in units before SCALE is applied, so the 188 by 48 box ends up about 141 by
     * 36 on screen.
     */
    private static final int BOX_W        = 188;
    private static final int MARGIN       = 8;
    private static final float SCALE      = 0.75f;

    private static final int PAD          = 8;
    private static final int LINE_H       = 11;
    private static final int BAR_H        = 4;

    // Glass dark.
    private static final int BG           = 0xE6140634;
    private static final int DIM          = 0xFFC2B9E0;
    private static final int FAINT        = 0xFF807299;
    private static final int BAR_BG       = 0xFF0A0414;
    private static final int DEFAULT_ACCENT = 0xFF8B5CFF; // fallback violet si métier inconnu

    private JobXpOverlayHud() {}

    /**
     * Must run once during client setup, and SynolinModClient does this. After that the HUD
     * callback invokes render on every frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(JobXpOverlayHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        // The same instant is passed to isVisible and to alpha, so within one frame the visibility
        // check and the fade always agree.
        long now = System.currentTimeMillis();
        if (!JobXpOverlayData.isVisible(now)) return;

        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || client.field_1724 == null) return;
        class_327 font = client.field_1772;

        float alpha = JobXpOverlayData.alpha(now);
        // Nearly transparent frames are skipped here, because mulAlpha never lets alpha fall below
        // 4 and would otherwise still leave a faint box on screen.
        if (alpha <= 0.02f) return;

        int accent = accentFor(JobXpOverlayData.jobId());
        String jobName = displayFor(JobXpOverlayData.jobId());
        int gain = JobXpOverlayData.gain();
        int cumul = JobXpOverlayData.cumul();
        int level = JobXpOverlayData.level();
        boolean maxed = JobXpOverlayData.maxed();

        // The height is 8*2 + 11*2 + 4 + 6 = 48. The bar ends at y 40, which leaves exactly PAD
        // below it.
        final int boxH = PAD * 2 + LINE_H * 2 + BAR_H + 6;
        // The offset grows as the card fades: alpha 1 gives 0 and alpha 0.5 gives 8, which pulls
        // the box from MARGIN 8 to 0.
        int slide = (int) ((1.0f - alpha) * 16);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(MARGIN - slide, MARGIN, 0.0f);
        ctx.method_51448().method_22905(SCALE, SCALE, 1.0f);

        int x = 0;
        int y = 0;

        ctx.method_25294(x, y, x + BOX_W, y + boxH, mulAlpha(BG, alpha));
        // Accent stripe gauche.
        ctx.method_25294(x, y, x + 2, y + boxH, mulAlpha(accent, alpha));

        int textX = x + PAD;
        int curY = y + PAD;

        // Ligne 1 : nom du métier (badge accent) + "+N XP" gain.
        ctx.method_51433(font, jobName, textX, curY, mulAlpha(accent, alpha), true);
        String gainText = "+" + gain + " XP";
        // The gain text is right-aligned so that it ends PAD inside the box, at x 180, whatever
        // its width.
        ctx.method_51433(font, gainText,
            x + BOX_W - PAD - font.method_1727(gainText), curY,
            mulAlpha(accent, alpha), true);
        curY += LINE_H + 2;

        // Ligne 2 : cumul skill (à gauche) + level/% (à droite).
        if (cumul > gain) {
            // This line is shown only when the total exceeds the current gain, so when the two are
            // equal the left side of the row stays empty.
            String cumulText = "+" + cumul + " cumulés";
            ctx.method_51433(font, cumulText, textX, curY, mulAlpha(FAINT, alpha), true);
        }
        // In the text the percent is rounded but not clamped, so 0.426 shows as 43%. The bar below
        // clamps the same value to 0..1.
        String right = maxed ? "Niveau MAX" : "Niv. " + level + " → " + Math.round(JobXpOverlayData.percent() * 100f) + "%";
        ctx.method_51433(font, right,
            x + BOX_W - PAD - font.method_1727(right), curY,
            mulAlpha(DIM, alpha), true);
        curY += LINE_H + 4;

        // Barre XP.
        int barX = textX;
        int barW = BOX_W - PAD * 2;
        ctx.method_25294(barX, curY, barX + barW, curY + BAR_H, mulAlpha(BAR_BG, alpha));
        float pct = maxed ? 1f : Math.max(0f, Math.min(1f, JobXpOverlayData.percent()));
        // The bar is 188 - 16 = 172 wide. A percent of 0.5 fills 86 of it, and maxed always fills
        // all 172.
        int fill = (int) (barW * pct);
        if (fill > 0) {
            ctx.method_25294(barX, curY, barX + fill, curY + BAR_H, mulAlpha(accent, alpha));
        }

        ctx.method_51448().method_22909();
    }

    /** Multiplie l'alpha de la couleur ARGB par {@code factor} (0..1). */
    private static int mulAlpha(int color, float factor) {
        int a = (color >>> 24) & 0xFF;
        // The new alpha is round(a * factor), clamped to 4..255, and the RGB bits stay the same.
        // For example, BG alpha 230 at factor 0.5 becomes 115.
        int newA = Math.max(4, Math.min(255, Math.round(a / 255f * factor * 255f)));
        return (newA << 24) | (color & 0x00FFFFFF);
    }

    /**
     * jobId must not be null, because a switch on a null String throws NullPointerException. Ids
     * not listed here get DEFAULT_ACCENT.
     */
    private static int accentFor(String jobId) {
        return switch (jobId) {
            case "pecheur"   -> 0xFF56B8F7;
            case "fermier"   -> 0xFFFFD166;
            case "mineur"    -> 0xFF5AD1E6;
            case "bucheron"  -> 0xFFE0A96D;
            case "dresseur"  -> 0xFFFF5D73;
            default          -> DEFAULT_ACCENT;
        };
    }

    /**
     * Ids not listed here are shown as they are, so any job still gets a label.
     */
    private static String displayFor(String jobId) {
        return switch (jobId) {
            case "pecheur"   -> "Pêcheur";
            case "fermier"   -> "Fermier";
            case "mineur"    -> "Mineur";
            case "bucheron"  -> "Bûcheron";
            case "dresseur"  -> "Dresseur";
            default          -> jobId;
        };
    }
}
