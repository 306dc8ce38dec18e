// Stand-in for the host: com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
package com.cobblemon.mod.common.api.events.fishing;

import com.cobblemon.mod.common.api.spawning.SpawnAction;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1536;

public final class BobberSpawnPokemonEvent {
    private BobberSpawnPokemonEvent() {
    }

    /** Fired after a Pokémon was spawned at a fishing bobber. */
    public static class Post {
        private final class_1536 bobber;
        private final SpawnAction spawnAction;
        private final PokemonEntity pokemon;

        public Post(class_1536 bobber, SpawnAction spawnAction, PokemonEntity pokemon) {
            this.bobber = bobber;
            this.spawnAction = spawnAction;
            this.pokemon = pokemon;
        }

        public class_1536 getBobber() {
            return bobber;
        }

        public SpawnAction getSpawnAction() {
            return spawnAction;
        }

        public PokemonEntity getPokemon() {
            return pokemon;
        }
    }
}
