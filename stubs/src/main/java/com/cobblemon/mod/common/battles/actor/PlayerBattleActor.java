// Stand-in for the host: com.cobblemon.mod.common.battles.actor.PlayerBattleActor
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import net.minecraft.class_3222;

/** A player and the party Pokémon they send in. */
public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<class_3222> {
    private final class_3222 player;

    public PlayerBattleActor(class_3222 player, List<BattlePokemon> pokemonList) {
        super(player.method_5667(), pokemonList);
        this.player = player;
    }

    @Override
    public class_3222 getEntity() {
        return player;
    }
}
