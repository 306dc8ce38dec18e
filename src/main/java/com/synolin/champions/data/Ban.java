package com.synolin.champions.data;

import java.util.Locale;

/**
 * Une règle de bannissement : une espèce entière, ou une forme précise.
 * Les identifiants sont normalisés en minuscules.
 */
public record Ban(Kind kind, String species, String form) {

    public enum Kind {
        SPECIES,
        FORM
    }

    /**
     * A null species becomes an empty string, so equals() in matches never throws. A null form
     * stays null, and a FORM ban built that way matches nothing.
     */
    public Ban {
        species = species == null ? "" : species.toLowerCase(java.util.Locale.ROOT).trim();
        form = form == null ? null : form.toLowerCase(java.util.Locale.ROOT).trim();
    }

    public static Ban species(String species) {
        return new Ban(Kind.SPECIES, species, null);
    }

    public static Ban form(String species, String form) {
        return new Ban(Kind.FORM, species, form);
    }

    /**
     * Vérifie si le Pokémon donné (espèce + forme) est couvert par cette règle de bannissement.
     */
    public boolean matches(String speciesId, String formId) {
        if (speciesId == null) return false;
        String s = speciesId.toLowerCase(Locale.ROOT).trim();
        if (!species.equals(s)) return false;
        if (kind == Kind.SPECIES) return true;

        // Ban d'une forme précise : la forme du Pokémon doit correspondre
        String f = formId == null ? "" : formId.toLowerCase(Locale.ROOT).trim();
        return form != null && form.equals(f);
    }

    /** Libellé lisible, ex: "groudon" ou "groudon (primal)". */
    public String label() {
        return kind == Kind.FORM ? species + " (" + form + ")" : species;
    }
}
