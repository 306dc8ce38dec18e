// Stand-in for the host: com.cobblemon.mod.common.entity.pokemon.PokemonEntity
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/** A Pokémon in the world; battleId is the battle it is in (null when free). */
public class PokemonEntity extends class_1308 {
    private final Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(class_1937 world, Pokemon pokemon, class_1299<? extends PokemonEntity> type) {
        super(type, world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    /** Busy while in a battle. */
    public boolean isBusy() {
        return battleId != null;
    }

    /** A player may battle it when it is free and not fainted. */
    public boolean canBattle(class_1657 player) {
        return !isBusy() && !pokemon.isFainted();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // A wild Pokémon that fainted (in a battle now over) leaves the world, as a killed creature.
        if (!isBusy() && pokemon.isFainted() && pokemon.getOwnerPlayer() == null && !method_31481()) {
            method_5650(class_1297.class_5529.KILLED);
        }
    }

    public class_1408 getNavigation() {
        return method_5942();
    }
}
