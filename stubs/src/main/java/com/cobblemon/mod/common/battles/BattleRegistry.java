// Stand-in for the host: com.cobblemon.mod.common.battles.BattleRegistry
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** The battles in progress, by id. */
public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return battleId == null ? null : BATTLES.get(battleId);
    }

    /**
     * Starts a battle: every wild Pokémon entity must accept every player (canBattle), then
     * BATTLE_STARTED_PRE may cancel it; otherwise it is kept and BATTLE_STARTED_POST fires.
     * Returns null when refused.
     */
    public static PokemonBattle startBattle(List<BattleActor> side1, List<BattleActor> side2) {
        PokemonBattle battle = new PokemonBattle(side1, side2);
        for (BattleActor a : battle.getActors()) {
            if (!(a instanceof PokemonBattleActor w) || w.getEntity() == null) continue;
            for (class_3222 player : battle.getPlayers()) {
                if (!w.getEntity().canBattle(player)) return null;
            }
        }
        BattleStartedPreEvent pre = new BattleStartedPreEvent(battle);
        CobblemonEvents.BATTLE_STARTED_PRE.emit(pre);
        if (pre.isCanceled()) return null;
        BATTLES.put(battle.getBattleId(), battle);
        for (BattleActor a : battle.getActors()) {
            if (a instanceof PokemonBattleActor w && w.getEntity() != null) w.getEntity().setBattleId(battle.getBattleId());
        }
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedPostEvent(battle));
        return battle;
    }

    /** The battle the player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        for (PokemonBattle battle : BATTLES.values()) {
            if (battle.getPlayers().contains(player)) return battle;
        }
        return null;
    }

    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }
}
