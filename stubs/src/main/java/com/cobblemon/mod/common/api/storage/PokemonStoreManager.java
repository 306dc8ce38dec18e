// Stand-in for the host: com.cobblemon.mod.common.api.storage.PokemonStoreManager
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** The parties, one per player UUID (made on first use, kept across reconnections). */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        PlayerPartyStore party = parties.computeIfAbsent(player.method_5667(), k -> new PlayerPartyStore());
        party.setPlayer(player);
        return party;
    }
}
