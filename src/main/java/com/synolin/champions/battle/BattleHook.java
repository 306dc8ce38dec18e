/*
 * Listens for Cobblemon battle start, victory and flee events and for Fabric player disconnects,
 * converts each to UUIDs and forwards it to the shared BattleManager. Nothing is forwarded until
 * register() is called. Every handler body runs inside guard, so a failing manager call is logged
 * and not propagated to the event dispatcher. Winner and fleeing actors become UUIDs only when
 * they are entity-backed with a class_3222 entity; other actors are dropped or become null.
 */
package com.synolin.champions.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.synolin.SynolinMod;
import com.synolin.champions.manager.BattleManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Écoute les événements de combat Cobblemon et la déconnexion des joueurs,
 * et transmet au {@link BattleManager}. Tous les handlers sont enveloppés :
 * une exception est journalisée au lieu d'être propagée.
 */
public final class BattleHook {

    private final BattleManager battles;

    public BattleHook(BattleManager battles) {
        this.battles = battles;
    }

    public void register() {
        // Only the participants returned by getPlayers are sent, so non-player actors never appear
        // in the started set.
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(event -> guard("BATTLE_STARTED_POST", () -> {
            PokemonBattle battle = event.getBattle();
            battles.onBattleStarted(battle.getBattleId(), playerUuids(battle));
        }));

        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> guard("BATTLE_VICTORY", () -> {
            // A battle that ended with a wild capture is ignored, so it never reaches
            // onBattleVictory.
            if (event.getWasWildCapture()) return;
            // Winners without a class_3222 entity are filtered out, so a battle won only by such
            // actors sends an empty set.
            battles.onBattleVictory(event.getBattle().getBattleId(), actorUuids(event.getWinners()));
        }));

        CobblemonEvents.BATTLE_FLED.subscribe(event -> guard("BATTLE_FLED", () -> {
            UUID battleId = event.getBattle().getBattleId();
            // The UUID is null when the fleeing actor is not entity-backed by a class_3222, and
            // that null is forwarded as is.
            battles.onBattleFled(battleId, actorUuid(event.getPlayer()));
        }));

        // Fires for every disconnect, whether or not the player is in a tracked battle; filtering
        // is left to onDisconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                guard("DISCONNECT", () -> battles.onDisconnect(handler.method_32311().method_5667())));

        SynolinMod.LOGGER.info("[PokéTopia][Champions] Hooks de combat enregistrés");
    }

    private static Set<UUID> playerUuids(PokemonBattle battle) {
        Set<UUID> out = new HashSet<>();
        // The HashSet collapses duplicates, so a player listed twice is counted once.
        for (class_3222 p : battle.getPlayers()) out.add(p.method_5667());
        return out;
    }

    private static Set<UUID> actorUuids(List<BattleActor> actors) {
        Set<UUID> out = new HashSet<>();
        for (BattleActor actor : actors) {
            UUID uuid = actorUuid(actor);
            if (uuid != null) out.add(uuid);
        }
        return out;
    }

    private static UUID actorUuid(BattleActor actor) {
        if (actor instanceof EntityBackedBattleActor<?> backed
                && backed.getEntity() instanceof class_3222 player) {
            return player.method_5667();
        }
        return null;
    }

    private static void guard(String label, Runnable body) {
        try {
            body.run();
        } catch (Throwable t) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Hook combat '{}' a échoué : {}",
                    label, t.toString());
        }
    }
}
