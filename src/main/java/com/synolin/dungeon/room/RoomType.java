package com.synolin.dungeon.room;

import java.util.Locale;

/** Rôle d'une salle dans le plan d'un donjon. */
public enum RoomType {
    SPAWN,
    OBJECTIVE,
    MAIN,
    BOSS,
    CORRIDOR;

    /** Nom insensible à la casse et aux espaces; {@code null} si vide ou inconnu. */
    public static RoomType fromString(String name) {
        if (name == null || name.isBlank()) return null;
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
