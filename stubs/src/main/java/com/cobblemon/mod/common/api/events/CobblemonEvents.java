// Stand-in for the host: com.cobblemon.mod.common.api.events.CobblemonEvents
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.reactive.SimpleObservable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

/** The event buses; the host console fires them with emit. */
public final class CobblemonEvents {
    /**
     * Every bus here is a plain SimpleObservable, even for cancelable events. Cobblemon gives
     * those a CancelableObservable instead.
     */
    public static final SimpleObservable<BattleStartedPreEvent> BATTLE_STARTED_PRE = new SimpleObservable<>();
    public static final SimpleObservable<BattleStartedPostEvent> BATTLE_STARTED_POST = new SimpleObservable<>();
    public static final SimpleObservable<BattleVictoryEvent> BATTLE_VICTORY = new SimpleObservable<>();
    public static final SimpleObservable<BattleFledEvent> BATTLE_FLED = new SimpleObservable<>();
    public static final SimpleObservable<BattleFaintedEvent> BATTLE_FAINTED = new SimpleObservable<>();
    public static final SimpleObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new SimpleObservable<>();
    public static final SimpleObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new SimpleObservable<>();
    public static final SimpleObservable<LevelUpEvent> LEVEL_UP_EVENT = new SimpleObservable<>();
    public static final SimpleObservable<EvolutionCompleteEvent> EVOLUTION_COMPLETE = new SimpleObservable<>();
    public static final SimpleObservable<CollectEggEvent> COLLECT_EGG = new SimpleObservable<>();
    public static final SimpleObservable<HatchEggEvent.Post> HATCH_EGG_POST = new SimpleObservable<>();
    public static final SimpleObservable<ApricornHarvestEvent> APRICORN_HARVESTED = new SimpleObservable<>();
    public static final SimpleObservable<BerryHarvestEvent> BERRY_HARVEST = new SimpleObservable<>();
    public static final SimpleObservable<BobberSpawnPokemonEvent.Post> BOBBER_SPAWN_POKEMON_POST = new SimpleObservable<>();
    public static final SimpleObservable<SpawnEvent<PokemonEntity>> POKEMON_ENTITY_SPAWN = new SimpleObservable<>();

    private CobblemonEvents() {
    }
}
