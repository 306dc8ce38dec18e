package com.synolin.champions.team;

import java.util.List;

/** Résultat de la vérification d'une équipe contre le règlement. */
public record TeamValidation(boolean valid, List<String> problems) {

    public static TeamValidation ok() {
        return new TeamValidation(true, List.of());
    }

    /**
     * The list is stored as given. describe() joins it with ", ", so ok() describes as "".
     */
    public static TeamValidation fail(List<String> problems) {
        return new TeamValidation(false, problems);
    }

    /** Raisons lisibles, séparées par des virgules (vide si valide). */
    public String describe() {
        return String.join(", ", problems);
    }
}
