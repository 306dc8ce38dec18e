package com.synolin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Popup central de level-up job — cérémoniel transitoire au-dessus du toast XP gain.
 * Texte mis à l'échelle (scale 1.9) pour être lisible d'un coup d'œil.
 */
@Environment(EnvType.CLIENT)
public final class JobLevelUpHud {

    private JobLevelUpHud() {}

    /** Accent violet par défaut. */
    private static final int DEFAULT_ACCENT = 0xFF8B5CFF;

    public static void register() {
        HudRenderCallback.EVENT.register(JobLevelUpHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        long now = System.currentTimeMillis();
        if (!JobLevelUpData.isVisible(now)) return;

        class_310 client = class_310.method_1551();
        // Nothing is drawn without a player or while client.field_1690.field_1842 is set.
        if (client.field_1690.field_1842 || client.field_1724 == null) return;

        float a = JobLevelUpData.alpha(now);
        // Nearly transparent frames are skipped entirely.
        if (a <= 0.02f) return;

        class_327 tr = client.field_1772;
        int accent = accentFor(JobLevelUpData.job());
        String kicker = "NIVEAU SUPÉRIEUR";
        String big = displayFor(JobLevelUpData.job()) + " · Niv. " + JobLevelUpData.level();

        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        int cx = screenW / 2;
        int cy = screenH / 4;
        float scale = 1.9f;

        int bigW = (int) (tr.method_1727(big) * scale);
        // The half-width comes from the wider of the scaled title and three times the kicker
        // width, plus a 16 px margin on each side.
        int halfW = Math.max(bigW, tr.method_1727(kicker) * 3) / 2 + 16; // kicker élargi pour "chip" look

        // Panneau overlay : base plaque + liseret haut accent.
        int top = cy - 16;
        // (int)(9 × 1.9) truncates to 17, so the panel spans from cy − 16 to cy + 27.
        int bot = cy + (int) (9 * scale) + 10;
        ctx.method_25294(cx - halfW, top, cx + halfW, bot, withAlpha(0xE6140634, a)); // plaque violet foncé
        ctx.method_25294(cx - halfW, top, cx + halfW, top + 2, withAlpha(accent, a)); // liseret accent

        // Kicker centré au-dessus de la ligne principale.
        ctx.method_51433(tr, kicker, cx - tr.method_1727(kicker) / 2, top + 6,
                withAlpha(accent, a), true);

        // Texte principal mis à l'échelle.
        ctx.method_51448().method_22903();
        // Translate first, then scale, so x = −width/2 in scaled space centres the text on cx. The
        // pop below must match this push, or later HUD draws inherit the scale.
        ctx.method_51448().method_46416(cx, cy + 6, 0);
        ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51433(tr, big, -tr.method_1727(big) / 2, 0,
                withAlpha(0xFFFFFFFF, a), true);
        ctx.method_51448().method_22909();
    }

    /** Applique une alpha en plus à une couleur ARGB : (alpha_pixel × a) dans l'octet haut. */
    private static int withAlpha(int argb, float a) {
        // Multiplies the colour's own alpha by a, with a floor of 4. Example: 0xE6 (230) at a =
        // 0.5 gives 115.
        int alpha = Math.max(4, Math.min(0xFF, Math.round(((argb >>> 24) / 255f) * a * 255f)));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Accent signature par job (pur côté client). */
    private static int accentFor(String jobId) {
        // An unknown job id gets the default accent, and displayFor shows the raw id.
        return switch (jobId) {
            case "mineur" -> 0xFF5AD1E6;
            case "bucheron" -> 0xFFE0A96D;
            case "fermier" -> 0xFFFFD166;
            case "pecheur" -> 0xFF56B8F7;
            case "dresseur" -> 0xFFFF5D73;
            default -> DEFAULT_ACCENT;
        };
    }

    private static String displayFor(String jobId) {
        return switch (jobId) {
            case "mineur" -> "Mineur";
            case "bucheron" -> "Bûcheron";
            case "fermier" -> "Fermier";
            case "pecheur" -> "Pêcheur";
            case "dresseur" -> "Dresseur";
            default -> jobId;
        };
    }
}
