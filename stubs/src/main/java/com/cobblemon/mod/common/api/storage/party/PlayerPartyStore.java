// Stand-in for the host: com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_3222;

/** A player's party: six slots; iteration gives the filled ones in slot order. */
public class PlayerPartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];
    private class_3222 player;

    public class_3222 getPlayer() {
        return player;
    }

    public void setPlayer(class_3222 player) {
        this.player = player;
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                pokemon.setParty(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> filled = new ArrayList<>();
        for (Pokemon p : slots) {
            if (p != null) filled.add(p);
        }
        return filled.iterator();
    }
}
