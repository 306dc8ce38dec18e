package com.synolin.champions.config;

import java.util.List;

/**
 * Un item de la boutique.
 *
 * @param price      prix de l'item.
 * @param commands   commandes associées à l'achat.
 * @param grantTitle titre accordé par l'item, ou {@code null}.
 * @param permission permission requise, ou {@code null}.
 */
public record ShopItem(
        String id,
        String display,
        List<String> lore,
        String icon,
        int price,
        List<String> commands,
        String grantTitle,
        ShopLimits limits,
        String permission) {

    /** {@code true} si l'item exige une permission. */
    public boolean hasPermission() {
        // A blank string is treated the same as null: no permission is required.
        return permission != null && !permission.isBlank();
    }
}
