/*
 * Draws a centered raid-victory panel on the HUD for eight seconds after show stores a payload and
 * a start time. register hooks render into the HUD callback, so render runs every frame. render
 * derives a fade alpha from the elapsed time and sizes the box from how many ranking rows the
 * payload fills. It then draws the header, border, title, up to three podium rows and an optional
 * block for the local player's rank, using drawRankRow, withAlpha and formatDmg as shared helpers.
 * The only shared state is the payload and start time, and render clears the payload once the time
 * is up.
 */
package com.synolin.client;

import com.synolin.network.RaidVictoryPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Overlay affiche pendant quelques secondes quand le boss raid tombe.
 * Affiche les top 3 et le rang du joueur local.
 */
@Environment(EnvType.CLIENT)
public class RaidVictoryScreen {

    /**
     * Null means nothing is shown, and render returns at once on every frame until show sets it
     * again.
     */
    private static RaidVictoryPayload data = null;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis when the current payload arrived; all
     * fade and expiry timing is measured against it.
     */
    private static long showStartTime = 0;
    private static final long DISPLAY_DURATION_MS = 8000; // 8 secondes
    private static final long FADE_IN_MS = 500;
    private static final long FADE_OUT_MS = 1000;

    // Couleurs
    private static final int BG = 0xE0101018;
    /**
     * These colours are ARGB, but withAlpha keeps only their low 24 RGB bits, so each leading
     * alpha byte is replaced at draw time.
     */
    private static final int BG_HEADER = 0xE01A1A2E;
    private static final int ACCENT = 0xFF7C5CFC;
    private static final int TITLE_COLOR = 0xFFFFDD44;
    private static final int SUBTITLE = 0xFF66DDFF;
    private static final int GOLD = 0xFFFFD700;
    private static final int SILVER = 0xFFBEC2CB;
    private static final int BRONZE = 0xFFCD7F32;
    private static final int WHITE = 0xFFE4E4E4;
    private static final int GRAY = 0xFF888899;
    private static final int GREEN = 0xFF55FF77;
    private static final int YELLOW = 0xFFFFEE55;
    private static final int BORDER = 0xFF3B3B5C;

    public static void register() {
        HudRenderCallback.EVENT.register(RaidVictoryScreen::render);
    }

    /**
     * A second call while a panel is visible replaces the payload and restarts the eight-second
     * timer from zero, fade-in included.
     */
    public static void show(RaidVictoryPayload payload) {
        data = payload;
        showStartTime = System.currentTimeMillis();
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        if (data == null) return;

        long elapsed = System.currentTimeMillis() - showStartTime;
        // Expiry drops the payload so later frames stop at the null check without any further time
        // arithmetic.
        if (elapsed > DISPLAY_DURATION_MS) {
            data = null;
            return;
        }

        // Alpha calculation
        float alpha;
        if (elapsed < FADE_IN_MS) {
            // The fades are linear ramps: at 250 ms alpha is 250/500 = 0.5, at 7500 ms it is (8000
            // - 7500)/1000 = 0.5, and between 500 and 7000 ms it stays at 1.
            alpha = (float) elapsed / FADE_IN_MS;
        } else if (elapsed > DISPLAY_DURATION_MS - FADE_OUT_MS) {
            alpha = (float) (DISPLAY_DURATION_MS - elapsed) / FADE_OUT_MS;
        } else {
            alpha = 1.0f;
        }
        int alphaInt = (int) (alpha * 255);
        // At exactly 0 ms or 8000 ms the ramp yields 0, so nothing is drawn that frame.
        if (alphaInt <= 0) return;

        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();

        // Box dimensions — centered, growing with content
        int boxW = 280;
        int boxH = 160; // will be adjusted
        int x = (screenW - boxW) / 2;
        int y = (screenH - boxH) / 2 - 20;

        // Calculate actual height based on content
        int lines = 0;
        if (!data.top1Name().isEmpty()) lines++;
        if (!data.top2Name().isEmpty()) lines++;
        if (!data.top3Name().isEmpty()) lines++;
        // The extra row is only needed below the podium, because ranks 1 to 3 are already listed
        // and get a short text line instead.
        boolean hasPlayerRow = data.playerRank() > 3 && data.playerRank() > 0;
        if (hasPlayerRow) lines++;
        // Height is 60 for header and margins, 24 per row, 10 more when the player row exists and
        // 24 for the player block. With three podium names and rank 5 that is 60 + 4*24 + 10 + 24
        // = 190, and on a 480-high screen y = (480 - 190)/2 - 10 = 135.
        boxH = 60 + lines * 24 + (hasPlayerRow ? 10 : 0) + (data.playerRank() > 0 ? 24 : 0);
        y = (screenH - boxH) / 2 - 10;

        // Background
        int bgAlpha = (alphaInt * 224 / 255);
        int headerBg = withAlpha(BG_HEADER, bgAlpha);
        int bodyBg = withAlpha(BG, bgAlpha);
        ctx.method_25294(x, y, x + boxW, y + 40, headerBg);
        ctx.method_25294(x, y + 40, x + boxW, y + boxH, bodyBg);

        // Border
        int borderA = withAlpha(BORDER, alphaInt);
        ctx.method_25294(x, y, x + boxW, y + 1, borderA);
        ctx.method_25294(x, y + boxH - 1, x + boxW, y + boxH, borderA);
        ctx.method_25294(x, y, x + 1, y + boxH, borderA);
        ctx.method_25294(x + boxW - 1, y, x + boxW, y + boxH, borderA);

        // Accent line at top
        int accentA = withAlpha(ACCENT, alphaInt);
        ctx.method_25294(x, y, x + boxW, y + 2, accentA);

        // Title
        int titleA = withAlpha(TITLE_COLOR, alphaInt);
        int subA = withAlpha(SUBTITLE, alphaInt);
        String title = "\u2694 RAID TERMINE \u2694";
        int titleW = tr.method_1727(title);
        // Centering subtracts the measured text width from the box width and halves the rest.
        ctx.method_51433(tr, title, x + (boxW - titleW) / 2, y + 8, titleA, true);

        String subtitle = data.bossName() + " vaincu !";
        int subW = tr.method_1727(subtitle);
        ctx.method_51433(tr, subtitle, x + (boxW - subW) / 2, y + 22, subA, true);

        // Separator
        ctx.method_25294(x + 10, y + 38, x + boxW - 10, y + 39, borderA);

        // Rows start 6 pixels below the header band at y + 40 and advance 24 each, matching the
        // per-row height added into boxH.
        int curY = y + 46;
        int pad = 12;

        // Top 3
        if (!data.top1Name().isEmpty()) {
            drawRankRow(ctx, tr, x + pad, curY, boxW - pad * 2, "\u2726 1er", data.top1Name(), data.top1Damage(),
                    data.top1Rewards(), withAlpha(GOLD, alphaInt), alphaInt);
            curY += 24;
        }
        if (!data.top2Name().isEmpty()) {
            drawRankRow(ctx, tr, x + pad, curY, boxW - pad * 2, "\u2726 2e", data.top2Name(), data.top2Damage(),
                    data.top2Rewards(), withAlpha(SILVER, alphaInt), alphaInt);
            curY += 24;
        }
        if (!data.top3Name().isEmpty()) {
            drawRankRow(ctx, tr, x + pad, curY, boxW - pad * 2, "\u2726 3e", data.top3Name(), data.top3Damage(),
                    data.top3Rewards(), withAlpha(BRONZE, alphaInt), alphaInt);
            curY += 24;
        }

        // Player rank
        if (data.playerRank() > 0) {
            curY += 4;
            ctx.method_25294(x + 10, curY, x + boxW - 10, curY + 1, borderA);
            curY += 6;

            // For a podium rank the player is already listed above, so only a one-line notice is
            // drawn instead of a full row.
            if (data.playerRank() <= 3) {
                String yourLine = "Vous etes #" + data.playerRank() + " !";
                ctx.method_51433(tr, yourLine, x + pad, curY, withAlpha(GREEN, alphaInt), true);
            } else {
                drawRankRow(ctx, tr, x + pad, curY, boxW - pad * 2, "#" + data.playerRank(), "Vous",
                        data.playerDamage(), data.playerRewards(), withAlpha(YELLOW, alphaInt), alphaInt);
            }
            // Both branches advance 14 pixels before the optional rewards line.
            curY += 14;
            if (!data.playerRewards().isEmpty()) {
                String rewardLine = "Recompenses : " + data.playerRewards();
                int rw = tr.method_1727(rewardLine);
                // When the line is wider than the inner width of 256 pixels, it keeps its first 40
                // characters plus "..."; the cut counts characters, not measured width.
                if (rw > boxW - pad * 2) {
                    rewardLine = rewardLine.substring(0, Math.min(rewardLine.length(), 40)) + "...";
                }
                ctx.method_51433(tr, rewardLine, x + pad, curY, withAlpha(GREEN, alphaInt), true);
            }
        }
    }

    /**
     * Draws one ranking line: the label, then the name 4 pixels after the label's measured width,
     * then the damage right-aligned to x + w. When rewards are non-empty, a second line goes 10
     * pixels lower under the name.
     */
    private static void drawRankRow(class_332 ctx, class_327 tr,
                                    int x, int y, int w, String rank, String name, int damage, String rewards,
                                    int color, int alphaInt) {
        // Rank + name
        ctx.method_51433(tr, rank, x, y, color, true);
        int nameX = x + tr.method_1727(rank) + 4;
        ctx.method_51433(tr, name, nameX, y, color, true);

        // Damage (right-aligned)
        String dmgStr = formatDmg(damage);
        int dmgW = tr.method_1727(dmgStr);
        ctx.method_51433(tr, dmgStr, x + w - dmgW, y, withAlpha(GRAY, alphaInt), true);

        // Rewards (small, below)
        if (!rewards.isEmpty()) {
            // Rewards longer than 25 characters keep the first 25 and get "..".
            String rewardStr = rewards.length() > 25 ? rewards.substring(0, 25) + ".." : rewards;
            ctx.method_51433(tr, rewardStr, nameX, y + 10, withAlpha(0xFF88AA88, alphaInt), true);
        }
    }

    /**
     * Replaces the top byte with alpha and keeps the RGB bits; alpha stays within 0..255 here
     * because the fade factor never exceeds 1.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Compacts damage to one decimal: 1,234,567 becomes 1.2M and 1,500 becomes 1.5k, while values
     * under 1,000, negatives included, print as they are. String.format uses the default locale's
     * decimal separator.
     */
    private static String formatDmg(int dmg) {
        if (dmg >= 1_000_000) return String.format("%.1fM", dmg / 1_000_000.0);
        if (dmg >= 1_000) return String.format("%.1fk", dmg / 1_000.0);
        return String.valueOf(dmg);
    }
}
