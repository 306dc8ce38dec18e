/*
 * Fixed catalogue of four dungeon shop consumables, each with a lowercase id, a colour-coded name
 * and lore, and a fallback price used when the config gives none; fromId maps incoming ids back to
 * constants.
 */
package com.synolin.dungeon.shop;

import java.util.Locale;

public enum DungeonShop {
    POTION_EXPLORATION("potion_exploration", "§b§lPotion d'Exploration", "§7Rend §b50% §7des PV à toute l'équipe.", 500),
    ELIXIR("elixir", "§d§lÉlixir d'Expédition", "§7Soigne entièrement l'équipe (hors KO).", 1200),
    REVIVE("revive", "§a§lRevive d'Explorateur", "§7Réanime §a1 §7Pokémon KO (50% PV).", 800),
    REVIVE_SUPREME("revive_supreme", "§6§lRevive d'Explorateur Suprême", "§7Réanime et soigne §6toute §7l'équipe.", 2500);

    private final String id;
    private final String displayName;
    private final String lore;
    private final int defaultPrice;

    DungeonShop(String id, String displayName, String lore, int defaultPrice) {
        this.id = id; this.displayName = displayName; this.lore = lore; this.defaultPrice = defaultPrice;
    }
    public String id() { return id; }
    public String displayName() { return displayName; }
    public String lore() { return lore; }
    public int defaultPrice() { return defaultPrice; }

    /**
     * Trims and lowercases with Locale.ROOT before comparing, so " Elixir " resolves to ELIXIR;
     * null or an unknown id yields null, which callers treat as "not a shop item".
     */
    public static DungeonShop fromId(String id) {
        if (id == null) return null;
        String n = id.trim().toLowerCase(Locale.ROOT);
        for (DungeonShop s : values()) if (s.id.equals(n)) return s;
        return null;
    }
}
