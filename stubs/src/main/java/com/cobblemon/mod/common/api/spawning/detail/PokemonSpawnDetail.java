// Stand-in for the host: com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.google.gson.annotations.SerializedName;

/** A spawn entry of type "pokemon". */
public class PokemonSpawnDetail extends SpawnDetail {
    protected PokemonProperties pokemon;
    @SerializedName("level")
    protected LevelRange levelRange;

    /** "5" or "80-100" as written in spawn files. */
    public record LevelRange(int min, int max) {
        public static LevelRange parse(String text) {
            String t = text.trim();
            int dash = t.indexOf('-', 1);
            if (dash < 0) {
                int v = Integer.parseInt(t);
                return new LevelRange(v, v);
            }
            return new LevelRange(Integer.parseInt(t.substring(0, dash).trim()), Integer.parseInt(t.substring(dash + 1).trim()));
        }

        @Override
        public String toString() {
            return min + ".." + max;
        }
    }

    public PokemonProperties getPokemon() {
        return pokemon;
    }

    public LevelRange getLevelRange() {
        return levelRange;
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && pokemon != null && PokemonSpecies.getByName(pokemon.getSpecies()) != null
                && (levelRange == null || (levelRange.min() >= 1 && levelRange.min() <= levelRange.max()));
    }
}
