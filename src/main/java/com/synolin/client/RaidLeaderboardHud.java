/*
 * Draws the raid panel in the top-right corner on every HUD frame, using the payload returned by
 * RaidLeaderboardData.get(). That call returns null once no update has arrived for 3 s, so the
 * panel disappears when updates stop. The full height is worked out before anything is drawn, from
 * how many of the three top names are non-empty and whether the player row appears. The
 * backgrounds and borders are drawn next, then the header with the boss name, the HP bar, its
 * outline and the HP text, then a divider, up to three rank lines through drawRankLine, and
 * finally the player's own row.
 */
package com.synolin.client;

import com.synolin.network.RaidLeaderboardPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD Leaderboard du Raid — affiché en haut à droite de l'écran.
 *
 *  - Panneau dark glass semi-transparent
 *  - Barre HP du boss verte → orange → rouge
 *  - Top 3 avec ornement catégoriel
 *  - Séparateur élégant
 *  - Position joueur en bas
 */
@Environment(EnvType.CLIENT)
public class RaidLeaderboardHud {

    // ── Couleurs ─────────────────────────────────────────────
    private static final int BG           = 0xCC141419;  // fond panneau
    private static final int BG_HEADER    = 0xCC1E1E2E;  // fond header
    private static final int BORDER       = 0xFF3B3B5C;  // bordure subtile
    private static final int ACCENT       = 0xFF7C5CFC;  // accent violet
    private static final int HP_BAR_BG    = 0xFF2A2A3A;
    private static final int HP_BAR_HIGH  = 0xFF44CC66;  // vert top
    private static final int HP_BAR_MID   = 0xFFE8A832;  // orange milieu
    private static final int HP_BAR_LOW   = 0xFFE83C3C;  // rouge bas
    private static final int GOLD         = 0xFFFFD700;
    private static final int SILVER       = 0xFFBEC2CB;
    private static final int BRONZE       = 0xFFCD7F32;
    private static final int WHITE        = 0xFFE4E4E4;
    private static final int CYAN         = 0xFF66DDFF;
    private static final int GRAY         = 0xFF888899;
    private static final int YELLOW       = 0xFFFFEE55;
    private static final int DIVIDER      = 0xFF3B3B5C;

    // ── Dimensions ───────────────────────────────────────────
    private static final int BOX_W    = 140;
    private static final int MARGIN_X = 8;
    private static final int MARGIN_Y = 8;
    private static final int PAD      = 8;
    private static final int LINE_H   = 12;
    private static final int HP_BAR_H = 8;
    private static final int CORNER_R = 2;

    public static void register() {
        HudRenderCallback.EVENT.register(RaidLeaderboardHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        RaidLeaderboardPayload data = RaidLeaderboardData.get();
        if (data == null) return;

        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        int screenWidth = client.method_22683().method_4486();

        // The panel is anchored to the right edge: on a screen 427 wide, x = 427 - 140 - 8 = 279.
        int x = screenWidth - BOX_W - MARGIN_X;
        int y = MARGIN_Y;

        // Calcule la hauteur totale du panneau
        int contentLines = 0;
        if (!data.top1Name().isEmpty()) contentLines++;
        if (!data.top2Name().isEmpty()) contentLines++;
        if (!data.top3Name().isEmpty()) contentLines++;
        // Ranks 1 to 3 already appear in the top lines, so only a rank above 3 adds a row. A rank
        // of 0 or below adds nothing.
        boolean showPlayerRow = data.playerRank() > 3;
        if (showPlayerRow) contentLines++;

        // The header height follows from the drawing below: 8 + 16 for the title, + 12 for the
        // bar, + 20 after the HP text, which gives 56. The divider is drawn inside it, at 54.
        int headerH = 56; // titre + barre HP
        // For example, three names plus a player at rank 5 give 8 + 4*14 + 6 + 8 = 78, so the
        // total is 134.
        int bodyH   = PAD + contentLines * (LINE_H + 2) + (showPlayerRow ? 6 : 0) + PAD;
        int totalH  = headerH + bodyH;

        // ── Fond extérieur ───────────────────────────────────
        ctx.method_25294(x, y, x + BOX_W, y + headerH, BG_HEADER);
        ctx.method_25294(x, y + headerH, x + BOX_W, y + totalH, BG);

        // ── Bordure accent gauche ─────────────────────────────
        ctx.method_25294(x, y, x + 2, y + totalH, ACCENT);

        // ── Bordure subtile ───────────────────────────────────
        ctx.method_25294(x, y, x + BOX_W, y + 1, BORDER);
        // Only the top, bottom and right edges get the subtle border, because the 2-wide accent
        // stripe already covers the left edge.
        ctx.method_25294(x, y + totalH - 1, x + BOX_W, y + totalH, BORDER);
        ctx.method_25294(x + BOX_W - 1, y, x + BOX_W, y + totalH, BORDER);

        // Text starts 2 units further in than PAD so that it clears the accent stripe.
        int textX = x + PAD + 2;
        int curY  = y + PAD;

        // ── Titre boss ────────────────────────────────────────
        String bossTitle = "⚔ " + data.bossName();
        ctx.method_51433(font, bossTitle, textX, curY, CYAN, true);
        curY += LINE_H + 4;

        // ── Barre HP boss ─────────────────────────────────────
        int barX = textX;
        // The bar is 140 - 16 - 4 = 120 wide, and the same width is passed as maxW to every rank
        // line.
        int barW = BOX_W - PAD * 2 - 4;
        // A maximum HP of 0 or less gives an empty bar rather than a division by zero, and the
        // ratio is clamped to 0..1. For example, 3000 of 10000 HP gives 0.3 and a fill of 36.
        float hpRatio = data.bossMaxHp() > 0
            ? Math.max(0f, Math.min(1f, (float) data.bossCurrentHp() / data.bossMaxHp()))
            : 0f;

        // fond barre
        ctx.method_25294(barX, curY, barX + barW, curY + HP_BAR_H, HP_BAR_BG);

        // fill barre
        int fillW = (int)(barW * hpRatio);
        if (fillW > 0) {
            // Above 0.5 the fill is green and above 0.2 it is orange; anything else is red.
            // Exactly 0.5 is orange and exactly 0.2 is red.
            int barColor = hpRatio > 0.5f ? HP_BAR_HIGH
                : hpRatio > 0.2f ? HP_BAR_MID : HP_BAR_LOW;
            ctx.method_25294(barX, curY, barX + fillW, curY + HP_BAR_H, barColor);
        }

        // bordure barre
        drawHollowRect(ctx, barX, curY, barW, HP_BAR_H, 0xFF555566);

        // texte HP sous la barre
        curY += HP_BAR_H + 4;
        String hpText = formatNumber(data.bossCurrentHp()) + " / " +
                        formatNumber(data.bossMaxHp()) + " HP";
        int hpTextW = font.method_1727(hpText);
        // The text is centered under the bar. Text wider than 120 gets a negative offset and
        // spills past the left edge of the bar.
        ctx.method_51433(font, hpText, barX + (barW - hpTextW) / 2, curY, WHITE, true);
        curY += LINE_H + 8;

        // ── Séparateur ────────────────────────────────────────
        ctx.method_25294(x + PAD, curY - 2, x + BOX_W - PAD, curY - 1, DIVIDER);
        // The rows start 6 below the header, at y + 62, even though bodyH reserves PAD 8 above
        // them.
        curY += 6;

        // ── Top 3 ─────────────────────────────────────────────
        if (!data.top1Name().isEmpty()) {
            drawRankLine(ctx, font, textX, curY, "✦", data.top1Name(), data.top1Damage(), GOLD, barW);
            curY += LINE_H + 2;
        }
        if (!data.top2Name().isEmpty()) {
            drawRankLine(ctx, font, textX, curY, "✦", data.top2Name(), data.top2Damage(), SILVER, barW);
            curY += LINE_H + 2;
        }
        if (!data.top3Name().isEmpty()) {
            drawRankLine(ctx, font, textX, curY, "✦", data.top3Name(), data.top3Damage(), BRONZE, barW);
            curY += LINE_H + 2;
        }

        // ── Position joueur ───────────────────────────────────
        if (showPlayerRow) {
            // The 2 units here plus the 4 below make up the extra 6 that bodyH reserves for this
            // row's divider.
            curY += 2;
            ctx.method_25294(x + PAD, curY, x + BOX_W - PAD, curY + 1, DIVIDER);
            curY += 4;
            String rankStr = "#" + data.playerRank();
            String dmgStr  = formatDmg(data.playerDamage());
            ctx.method_51433(font, rankStr, textX, curY, YELLOW, true);
            ctx.method_51433(font, "Vous", textX + font.method_1727(rankStr) + 4, curY, WHITE, true);
            int dmgW = font.method_1727(dmgStr);
            ctx.method_51433(font, dmgStr, x + BOX_W - PAD - dmgW - 2, curY, GRAY, true);
        }
    }

    /**
     * The icon is drawn first, then the name, which may be shortened, and finally the damage,
     * right-aligned within maxW, all in the rank color except the damage, which is gray.
     */
    private static void drawRankLine(class_332 ctx, class_327 font,
                                     int x, int y, String icon,
                                     String name, int damage, int color, int maxW) {
        String dmgStr = formatDmg(damage);
        int dmgW = font.method_1727(dmgStr);

        ctx.method_51433(font, icon, x, y, color, true);
        int nameX = x + font.method_1727(icon) + 3;
        // The name may end at x + maxW - dmgW - 8, while the damage starts at x + maxW - dmgW - 4,
        // which leaves a 4-unit gap between them.
        int availW = maxW - font.method_1727(icon) - 3 - dmgW - 8;
        // Tronque le nom si trop long
        String displayName = name;
        if (font.method_1727(displayName) > availW) {
            // Characters are removed until the name plus ".." fits. At least one character is
            // always kept, so a very narrow space can still overflow.
            while (font.method_1727(displayName + "..") > availW && displayName.length() > 1) {
                displayName = displayName.substring(0, displayName.length() - 1);
            }
            displayName += "..";
        }
        ctx.method_51433(font, displayName, nameX, y, color, true);
        ctx.method_51433(font, dmgStr, x + maxW - dmgW - 4, y, GRAY, true);
    }

    /**
     * Draws four edges one unit thick inside the w by h area, so the outline sits over the fill
     * that was drawn before it.
     */
    private static void drawHollowRect(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + 1, color);
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);
        ctx.method_25294(x, y, x + 1, y + h, color);
        ctx.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    private static String formatDmg(int dmg) {
        // 1500 becomes 1.5k and 2345678 becomes 2.3M. String.format uses the default locale, so
        // the decimal mark can be a comma.
        if (dmg >= 1_000_000) return String.format("%.1fM", dmg / 1_000_000.0);
        if (dmg >= 1_000)     return String.format("%.1fk", dmg / 1_000.0);
        return String.valueOf(dmg);
    }

    private static String formatNumber(int n) {
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        // Values from 1000 up to but not including a million are grouped in full, such as 12,345
        // in an English locale, with the separator taken from the default locale. Values below
        // 1000, including negative ones, are shown plain.
        if (n >= 1_000)     return String.format("%,d", n);
        return String.valueOf(n);
    }
}
