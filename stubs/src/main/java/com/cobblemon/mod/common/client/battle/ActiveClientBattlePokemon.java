// Stand-in for the host: com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
package com.cobblemon.mod.common.client.battle;

/** A battle slot; its Pokémon may be null (an empty slot). */
public class ActiveClientBattlePokemon {
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    public ClientBattlePokemon getBattlePokemon() {
        return battlePokemon;
    }
}
