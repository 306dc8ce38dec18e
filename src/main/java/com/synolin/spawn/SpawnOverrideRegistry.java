package com.synolin.spawn;

import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;
import com.synolin.util.SynolinServerLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Injecte les overrides de spawn dans le pool de spawn monde de Cobblemon à
 * chaque émission de son observable.
 *
 * <h2>Mécanique de replace</h2>
 * Pour chaque émission :
 * <ol>
 *   <li>Recharger les overrides depuis {@link SpawnOverrideLoader}.</li>
 *   <li>Retirer du pool les entrées natives des espèces concernées.</li>
 *   <li>Ajouter les overrides puis appeler {@code pool.precalculate()}.</li>
 * </ol>
 */
public final class SpawnOverrideRegistry {

    /**
     * Set by the lifecycle hooks and read in applyOverrides to decide whether onServerLoad can be
     * called right away.
     */
    private static volatile MinecraftServer server;
    /**
     * Used only to number the fires in log lines.
     */
    private static final AtomicInteger FIRE_COUNT = new AtomicInteger();

    private SpawnOverrideRegistry() {
    }

    public static void register() {
        SynolinServerLog.info("SpawnOverrideRegistry.register() called");

        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            SynolinServerLog.info("ServerLifecycleEvents.SERVER_STARTED captured ({})", s);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            server = null;
            SynolinServerLog.info("ServerLifecycleEvents.SERVER_STOPPED");
        });

        try {
            SpawnPool pool = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL();
            // The lifecycle hooks above are already registered even when this returns early.
            if (pool == null) {
                SynolinServerLog.error("WORLD_SPAWN_POOL est null à l'init — abandon");
                return;
            }
            SynolinServerLog.info(
                "WORLD_SPAWN_POOL obtenu : name={} details(initial)={}",
                pool.getName(),
                pool.getDetails().size()
            );
            Consumer<SpawnPool> handler = SpawnOverrideRegistry::applyOverrides;
            // applyOverrides runs on every emission, not just once, so each pool reload re-reads
            // the override files.
            pool.getObservable().subscribe(handler);
            SynolinServerLog.info("Abonné à WORLD_SPAWN_POOL.observable");
        } catch (Throwable t) {
            SynolinServerLog.error("Échec d'abonnement à WORLD_SPAWN_POOL", t);
        }
    }

    /**
     * Callback appelé à chaque fire de l'observable du pool monde.
     * Recharge les overrides, retire les entrées natives des mêmes espèces,
     * ajoute les overrides et recalcule le pool.
     */
    private static void applyOverrides(SpawnPool pool) {
        int fire = FIRE_COUNT.incrementAndGet();
        SynolinServerLog.info(
            "Observable fire #{} — pool.details(avant override)={}",
            fire,
            pool.getDetails().size()
        );

        // Reset de la registry extras avant de repeupler depuis le loader
        SpawnExtrasRegistry.clear();

        // The clear above must come before load, because load refills SpawnExtrasRegistry as a
        // side effect; extras are therefore present even when no valid override comes back.
        List<PokemonSpawnDetail> overrides = SpawnOverrideLoader.load();
        // With no overrides the pool is left untouched: no native entry is removed and
        // precalculate is not called.
        if (overrides.isEmpty()) {
            SynolinServerLog.info("Aucun override à appliquer (fire #{})", fire);
            return;
        }

        // Étape 1 : pré-calcule les espèces ciblées par les overrides
        Set<String> overrideSpecies = new HashSet<>();
        for (PokemonSpawnDetail detail : overrides) {
            // Same lowercase-and-namespace rule as SpawnExtrasRegistry, so "Arceus" and
            // "cobblemon:arceus" count as one species.
            String normalized = normalizeSpecies(detail.getPokemon().getSpecies());
            if (normalized != null) overrideSpecies.add(normalized);
        }
        SynolinServerLog.info("Espèces à override (fire #{}) : {}", fire, overrideSpecies);

        // Étape 2 : on parcourt les details natifs et on retire les entrées des espèces ciblées.
        int removed = 0;
        // Removal goes through the iterator so the list can be edited while it is walked.
        // Overrides added by an earlier fire match too, so for species still listed they are
        // replaced rather than piling up.
        Iterator<SpawnDetail> it = pool.getDetails().iterator();
        while (it.hasNext()) {
            SpawnDetail detail = it.next();
            // Details that are not PokemonSpawnDetail are never removed.
            if (!(detail instanceof PokemonSpawnDetail psd)) continue;
            String normalized = normalizeSpecies(psd.getPokemon().getSpecies());
            if (normalized == null || !overrideSpecies.contains(normalized)) continue;
            SynolinServerLog.info(
                "  - suppression entrée native : species={} id={} weight={}",
                normalized,
                psd.getId(),
                psd.getWeight()
            );
            it.remove();
            removed++;
        }
        SynolinServerLog.info("Suppression natives totale : {}", removed);

        // Étape 3 : on appelle onServerLoad explicitement si le serveur tourne
        MinecraftServer s = server;
        // onServerLoad is called only with a captured server for which method_3806 is true;
        // otherwise the overrides are added without it. A failure for one detail is logged and
        // neither stops the others nor prevents their addition.
        if (s != null && s.method_3806()) {
            SynolinServerLog.info("Serveur running — appel detail.onServerLoad sur {} override(s)", overrides.size());
            for (PokemonSpawnDetail detail : overrides) {
                try {
                    detail.onServerLoad(s);
                    // A logged value of -1 means getValidBiomes returned null.
                    SynolinServerLog.info(
                        "    onServerLoad OK : species={} validBiomes={}",
                        detail.getPokemon().getSpecies(),
                        detail.getValidBiomes() != null ? detail.getValidBiomes().size() : -1
                    );
                } catch (Throwable t) {
                    SynolinServerLog.error(
                        "    onServerLoad a échoué pour species=" + detail.getPokemon().getSpecies(),
                        t
                    );
                }
            }
        } else {
            SynolinServerLog.warn("Serveur null ou non running — onServerLoad sera fait plus tard par Cobblemon");
        }

        // Étape 4 : ajoute les overrides au pool
        pool.getDetails().addAll(overrides);
        // From here the pool holds the overrides, whatever happens in precalculate.
        SynolinServerLog.info("Ajout de {} override(s) au pool — pool.details(après)={}", overrides.size(), pool.getDetails().size());

        // Étape 5 : recalcule le pool
        try {
            // Runs after addAll so the recalculation includes the overrides. A failure is only
            // logged, and the added details stay in the pool.
            pool.precalculate();
            SynolinServerLog.info("pool.precalculate() OK");
        } catch (Throwable t) {
            SynolinServerLog.error("pool.precalculate() a échoué", t);
        }

        SynolinServerLog.info("Override fire #{} terminé : -{} natives, +{} pour {} espèce(s)", fire, removed, overrides.size(), overrideSpecies.size());
    }

    /** {@code "arceus"} → {@code "cobblemon:arceus"} ; {@code "cobblemon:arceus"} → identique. */
    private static String normalizeSpecies(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.contains(":")) {
            class_2960 id = class_2960.method_12829(lower);
            // An unparsable id is kept as the lowercased text.
            return id == null ? lower : id.toString();
        }
        return "cobblemon:" + lower;
    }
}
