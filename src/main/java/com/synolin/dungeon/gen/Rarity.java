package com.synolin.dungeon.gen;

import java.util.Locale;

/**
 * Rareté d'un donjon. Détermine le nombre de salles objectif à placer et
 * un multiplicateur.
 */
public enum Rarity {
    COMMUN(1, 1.0f),
    RARE(2, 1.5f),
    EPIQUE(4, 2.5f),
    LEGENDAIRE(5, 4.0f);

    private final int objectiveRooms;
    private final float multiplier;

    Rarity(int objectiveRooms, float multiplier) {
        this.objectiveRooms = objectiveRooms;
        this.multiplier = multiplier;
    }

    public int objectiveRooms() { return objectiveRooms; }

    public float multiplier() { return multiplier; }

    /** Parse insensible à la casse; {@code null} si inconnu. */
    public static Rarity fromString(String s) {
        if (s == null) return null;
        try {
            // Trimming and Locale.ROOT upper-casing let " rare " match RARE under any default
            // locale. Accented input such as "épique" does not match EPIQUE and yields null.
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
