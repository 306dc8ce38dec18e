package com.synolin.champions.config;

/**
 * Limites d'achat par item. 0 = illimité.
 *
 * @param perPlayerTotal max achats par joueur sur l'item (0 = illimité).
 * @param perWeek         max achats par joueur dans la semaine (0 = illimité).
 * @param serverTotal    stock serveur partagé (0 = illimité).
 */
public record ShopLimits(int perPlayerTotal, int perWeek, int serverTotal) {

    /** Sans limites. */
    public static ShopLimits unlimited() {
        // All zeros, which every has* check reads as no limit.
        return new ShopLimits(0, 0, 0);
    }

    public boolean hasPerPlayerTotal() {
        // Negative values fail this check too, so they also mean unlimited.
        return perPlayerTotal > 0;
    }

    public boolean hasPerWeek() {
        return perWeek > 0;
    }

    public boolean hasServerTotal() {
        return serverTotal > 0;
    }
}
