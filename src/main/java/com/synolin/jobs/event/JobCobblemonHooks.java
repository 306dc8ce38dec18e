package com.synolin.jobs.event;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * Hooks Dresseur + Pêcheur + Fermier sur les événements Cobblemon.
 *
 * <ul>
 *   <li>Dresseur : victoire, capture, montée de niveau, évolution, œuf collecté, éclosion</li>
 *   <li>Fermier : noigrume récoltée, baie récoltée</li>
 *   <li>Pêcheur : Pokémon pêché, Pokémon rare, capture d'un Pokémon pêché</li>
 * </ul>
 *
 * <p>Chaque récompense est isolée dans {@link #guard} : une exception dans un hook n'annule
 * jamais l'événement Cobblemon.</p>
 */
public final class JobCobblemonHooks {

    /**
     * Pokémon apparus au bout d'une ligne (clé = UUID du Pokémon, valeur = instant d'apparition).
     * Sert à reconnaître une capture à la pêche dans {@link PokemonCapturedEvent}.
     * Purgé des entrées expirées dès qu'il dépasse 256 entrées.
     */
    private static final Map<UUID, Long> FISHING_SPAWNS = new ConcurrentHashMap<>();

    /**
     * 10 × 60 × 1000 = 600,000 ms, i.e. ten minutes.
     */
    private static final long FISHING_TTL_MS = 10 * 60 * 1000L;

    private JobCobblemonHooks() {
    }

    public static void register() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(event ->
                guard("BATTLE_VICTORY", () -> onBattleVictory(event)));

        CobblemonEvents.POKEMON_CAPTURED.subscribe(event ->
                guard("POKEMON_CAPTURED", () -> onCapture(event)));

        CobblemonEvents.LEVEL_UP_EVENT.subscribe(event ->
                guard("LEVEL_UP", () -> onLevelUp(event)));

        CobblemonEvents.EVOLUTION_COMPLETE.subscribe(event ->
                guard("EVOLUTION_COMPLETE", () -> onEvolution(event)));

        CobblemonEvents.COLLECT_EGG.subscribe(event ->
                guard("COLLECT_EGG", () -> grant(event.getPlayer(), JobType.DRESSEUR, "faire_oeuf_pokemon", 1)));

        CobblemonEvents.HATCH_EGG_POST.subscribe(event ->
                guard("HATCH_EGG", () -> grant(event.getPlayer(), JobType.DRESSEUR, "eclore_oeuf_pokemon", 1)));

        CobblemonEvents.APRICORN_HARVESTED.subscribe(event ->
                guard("APRICORN", () -> grant(event.getPlayer(), JobType.FERMIER, "recolte_noigrume", 1)));

        CobblemonEvents.BERRY_HARVEST.subscribe(event ->
                guard("BERRY_HARVEST", () -> grant(event.getPlayer(), JobType.FERMIER, "recolte_culture_cobblemon", 1)));

        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(event ->
                guard("BOBBER_SPAWN", () -> onFishingSpawn(event)));

        SynolinMod.LOGGER.info("[PokéTopia][Jobs] Hooks Cobblemon enregistrés");
    }

    // ------------------------------------------------------------------ Combat

    private static void onBattleVictory(BattleVictoryEvent event) {
        if (event.getWasWildCapture()) {
            // La capture sauvage est déjà comptée par POKEMON_CAPTURED.
            return;
        }
        // Nombre de Pokémon des acteurs sauvages vaincus
        int defeatedWild = 0;
        for (BattleActor actor : event.getLosers()) {
            // Only PokemonBattleActor losers count, one XP per Pokémon in their list. A loser
            // holding 2 Pokémon gives 2.
            if (actor instanceof PokemonBattleActor) {
                defeatedWild += actor.getPokemonList().size();
            }
        }
        if (defeatedWild <= 0) {
            return;
        }
        // Every winning player receives the full count; it is not shared out.
        for (class_3222 player : winningPlayers(event)) {
            grant(player, JobType.DRESSEUR, "battre_pokemon", defeatedWild);
        }
    }

    // ------------------------------------------------------------------ Capture / Pêche

    private static void onCapture(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        if (player == null) {
            return;
        }
        grant(player, JobType.DRESSEUR, "capturer_pokemon", 1);
        UUID pokemonId = event.getPokemon().getUuid();
        // remove makes the fishing bonus one-shot per Pokémon. An entry already pruned gives no
        // bonus.
        if (pokemonId != null && FISHING_SPAWNS.remove(pokemonId) != null) {
            grant(player, JobType.PECHEUR, "capture_pokemon_peche", 1);
        }
    }

    // ------------------------------------------------------------------ Éducation

    private static void onLevelUp(LevelUpEvent event) {
        // 1 XP par niveau gagné, au moins 1.
        class_3222 owner = event.getPokemon().getOwnerPlayer();
        if (owner == null) {
            return;
        }
        // Gives at least 1 even when the level does not rise; 10 → 13 gives 3.
        int gained = Math.max(1, event.getNewLevel() - event.getOldLevel());
        grant(owner, JobType.DRESSEUR, "levelup_pokemon", gained);
    }

    private static void onEvolution(EvolutionCompleteEvent event) {
        // The owner may be null; grant then credits nothing.
        grant(event.getPokemon().getOwnerPlayer(), JobType.DRESSEUR, "evoluer_pokemon", 1);
    }

    // ------------------------------------------------------------------ Pêcheur

    private static void onFishingSpawn(BobberSpawnPokemonEvent.Post event) {
        // Seul un propriétaire joueur côté serveur est récompensé.
        class_1657 owner = event.getBobber().method_6947();
        if (!(owner instanceof class_3222 player)) {
            return;
        }
        grant(player, JobType.PECHEUR, "peche_pokemon", 1);

        // Rareté selon le nom du bucket de spawn
        String bucket = event.getBobber() != null ? bucketName(event) : null;
        // Case-insensitive substring match on "rare". A null bucket, or one that could not be
        // read, gives no rare XP.
        if (bucket != null && bucket.toLowerCase(Locale.ROOT).contains("rare")) {
            grant(player, JobType.PECHEUR, "pokemon_rare", 1);
        }

        // Mémorise le Pokémon apparu pour reconnaître une capture à la pêche.
        UUID pokemonId = event.getPokemon().getPokemon().getUuid();
        if (pokemonId != null) {
            // Pruning runs before the put, so the size check counts only existing entries.
            pruneFishingSpawns();
            FISHING_SPAWNS.put(pokemonId, System.currentTimeMillis());
        }
    }

    private static String bucketName(BobberSpawnPokemonEvent.Post event) {
        try {
            // Any Throwable while reading the bucket yields null.
            return event.getSpawnAction().getBucket().getName();
        } catch (Throwable t) {
            return null;
        }
    }

    private static void pruneFishingSpawns() {
        // Below 256 entries nothing expires. If every entry is younger than the TTL, the map keeps
        // growing past 256.
        if (FISHING_SPAWNS.size() < 256) {
            return;
        }
        long cutoff = System.currentTimeMillis() - FISHING_TTL_MS;
        FISHING_SPAWNS.entrySet().removeIf(e -> e.getValue() < cutoff);
    }

    // ------------------------------------------------------------------ Helpers

    /** Joueurs gagnants : ceux dont l'UUID est celui d'un acteur gagnant, ou
     *  propriétaires d'un Pokémon d'un acteur gagnant. */
    private static List<class_3222> winningPlayers(BattleVictoryEvent event) {
        List<class_3222> winners = new ArrayList<>();
        for (var actor : event.getWinners()) {
            // Every winning actor is checked against every battle player; the contains test keeps
            // each player once. Ownership uses == on the owner.
            for (class_3222 p : event.getBattle().getPlayers()) {
                boolean isWinner = actor.getUuid().equals(p.method_5667())
                        || actor.getPokemonList().stream()
                        .anyMatch(bp -> bp.getEffectedPokemon().getOwnerPlayer() == p);
                if (isWinner && !winners.contains(p)) {
                    winners.add(p);
                }
            }
        }
        return winners;
    }

    private static void grant(class_3222 player, JobType job, String action, int count) {
        // A null player or a count of 0 or less credits nothing.
        if (player == null || count <= 0) {
            return; // joueur inconnu → aucun crédit
        }
        JobsModule.service().addXp(player, job, action, count);
    }

    private static void guard(String label, Runnable body) {
        try {
            // Catches Throwable, Errors included, and logs only t.toString(); the event still
            // completes.
            body.run();
        } catch (Throwable t) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Hook Cobblemon '{}' a échoué : {}", label, t.toString());
        }
    }
}
