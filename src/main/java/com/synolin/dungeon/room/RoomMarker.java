package com.synolin.dungeon.room;

import java.util.Locale;

import net.minecraft.class_2338;

/**
 * Marqueur encastré dans une salle : spawn, coffre, sortie du boss,
 * sortie de fin de donjon ou spawn de Pokémon.
 *
 * @param role type de marqueur
 * @param localPos position locale relative au coin min de la salle
 */
public record RoomMarker(Role role, class_2338 localPos) {

    /** Rôle d'un marqueur de salle. */
    public enum Role {
        SPAWN, CHEST, BOSS_EXIT, END_EXIT, POKEMON;

        public static Role fromString(String s) {
            // Trims and upper-cases with Locale.ROOT, so "chest" is accepted whatever the default
            // locale. An unknown name throws IllegalArgumentException, and null throws
            // NullPointerException.
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        }
    }
}
