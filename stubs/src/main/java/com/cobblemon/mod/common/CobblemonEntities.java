// Stand-in for the host: com.cobblemon.mod.common.CobblemonEntities
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1299;

public final class CobblemonEntities {
    public static final class_1299<PokemonEntity> POKEMON = new class_1299<>("cobblemon:pokemon");
    public static final class_1299<EmptyPokeBallEntity> EMPTY_POKEBALL = new class_1299<>("cobblemon:empty_pokeball");

    private CobblemonEntities() {
    }
}
