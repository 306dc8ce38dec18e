package com.synolin.champions.config;

import java.util.Locale;

/**
 * Un type de Champion déclaré dans {@code types:} de {@code config.yml}.
 *
 * @param id      identifiant interne (ex.: "classic") ; toujours en minuscules.
 * @param display nom affiché ; repli sur l'id si vide.
 * @param active  si {@code false}, le type est considéré inactif.
 */
public record ChampionType(String id, String display, boolean active) {

    public ChampionType {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("ChampionType id must not be blank");
        }
        // Lowercased before the display fallback below, so an id "Classic" with no display shows
        // as "classic".
        id = id.toLowerCase(Locale.ROOT);
        if (display == null || display.isBlank()) {
            display = id;
        }
    }
}
