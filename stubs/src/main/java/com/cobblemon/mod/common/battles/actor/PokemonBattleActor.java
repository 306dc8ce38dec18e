// Stand-in for the host: com.cobblemon.mod.common.battles.actor.PokemonBattleActor
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

/** A wild Pokémon fighting for itself; entity is the one in the world (may be null). */
public class PokemonBattleActor extends BattleActor implements EntityBackedBattleActor<PokemonEntity> {
    private final PokemonEntity entity;

    public PokemonBattleActor(BattlePokemon pokemon, PokemonEntity entity) {
        super(pokemon.getEffectedPokemon().getUuid(), List.of(pokemon));
        this.entity = entity;
    }

    @Override
    public PokemonEntity getEntity() {
        return entity;
    }
}
