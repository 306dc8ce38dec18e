// Stand-in for the host: com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    NONE,
    ENCOUNTERED,
    CAUGHT
}
