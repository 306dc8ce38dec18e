// Stand-in for the host: com.cobblemon.mod.common.api.battles.model.PokemonBattle
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/** A battle between two sides of actors; BattleRegistry starts and keeps it until end(). */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    /**
     * Each side is a plain list of actors here, where Cobblemon's battle holds a BattleSide object
     * per side.
     */
    private final List<BattleActor> side1;
    private final List<BattleActor> side2;
    private boolean ended;

    public PokemonBattle(List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = side1;
        this.side2 = side2;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<BattleActor> getSide1() {
        return side1;
    }

    public List<BattleActor> getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> all = new ArrayList<>(side1);
        all.addAll(side2);
        return all;
    }

    public List<class_3222> getPlayers() {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor a : getActors()) {
            if (a instanceof PlayerBattleActor p) players.add(p.getEntity());
        }
        return players;
    }

    /** Stops the battle: it leaves the registry and its wild Pokémon are free again. */
    public void end() {
        if (ended) return;
        ended = true;
        BattleRegistry.closeBattle(this);
        for (BattleActor a : getActors()) {
            if (a instanceof PokemonBattleActor w && w.getEntity() != null && battleId.equals(w.getEntity().getBattleId())) {
                w.getEntity().setBattleId(null);
            }
        }
    }
}
