// Stand-in for the host: com.cobblemon.mod.common.api.pokemon.PokemonProperties
package com.cobblemon.mod.common.api.pokemon;

/** A properties string such as "cobblemon:arceus shiny=yes"; the first token without '=' is the species. */
public class PokemonProperties {
    private final String species;

    private PokemonProperties(String species) {
        this.species = species;
    }

    public static PokemonProperties parse(String text) {
        for (String token : text.trim().split("\\s+")) {
            if (!token.isEmpty() && !token.contains("=")) return new PokemonProperties(token);
        }
        return new PokemonProperties(null);
    }

    public String getSpecies() {
        return species;
    }
}
