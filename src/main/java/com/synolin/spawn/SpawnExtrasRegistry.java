package com.synolin.spawn;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.synolin.util.ChatUtil;
import com.synolin.util.SynolinServerLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Stocke les {@link SpawnExtras} par espèce et déclenche les effets au moment
 * du spawn (glow + broadcast). Lu depuis {@link SpawnOverrideLoader} via
 * {@link #put(String, SpawnExtras)} ; nettoyé via {@link #clear()} avant chaque
 * reload de l'observable.
 *
 * <p>Une fois enregistré via {@link #register()}, écoute {@code POKEMON_ENTITY_SPAWN}
 * et applique les extras aux entités correspondantes (par espèce normalisée).
 */
public final class SpawnExtrasRegistry {

    /**
     * Keys are always normalized ids such as "cobblemon:arceus". The map is cleared and refilled
     * on each pool reload while the spawn handler reads it.
     */
    private static final Map<String, SpawnExtras> BY_SPECIES = new ConcurrentHashMap<>();
    /**
     * Null before server start and after stop. Broadcasts are skipped then, but glow still
     * applies.
     */
    private static volatile MinecraftServer server;

    private SpawnExtrasRegistry() {
    }

    /** Vide la map. À appeler au début de chaque reload de l'observable. */
    public static void clear() {
        BY_SPECIES.clear();
    }

    /** Enregistre les extras pour une espèce (nom court ou {@code namespace:path}). */
    public static void put(String rawSpecies, SpawnExtras extras) {
        String key = normalize(rawSpecies);
        // A blank species or null extras is ignored rather than stored.
        if (key == null || extras == null) return;
        BY_SPECIES.put(key, extras);
    }

    /** @return les extras associés à {@code rawSpecies}, ou {@code null}. */
    public static SpawnExtras get(String rawSpecies) {
        String key = normalize(rawSpecies);
        return key == null ? null : BY_SPECIES.get(key);
    }

    /**
     * Installe le listener {@code POKEMON_ENTITY_SPAWN} et capture le serveur
     * pour pouvoir diffuser les broadcasts.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);

        try {
            // Errors inside the handler are caught and logged so a bad entry does not propagate
            // into Cobblemon's event dispatch.
            CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(event -> {
                try {
                    PokemonEntity entity = event.getEntity();
                    // The lookup goes through the same normalize as put, so a config written as
                    // "arceus" matches the full identifier.
                    String speciesId = entity.getPokemon().getSpecies().getResourceIdentifier().toString();
                    SpawnExtras extras = get(speciesId);
                    if (extras == null) return;
                    applyTo(entity, extras, event.getSpawnablePosition().getCause().getEntity());
                } catch (Throwable t) {
                    SynolinServerLog.error("SpawnExtrasRegistry: handler failed", t);
                }
            });
            SynolinServerLog.info("SpawnExtrasRegistry subscribed to POKEMON_ENTITY_SPAWN");
        } catch (Throwable t) {
            // Only the subscription failure is logged; the lifecycle hooks above stay registered.
            SynolinServerLog.error("SpawnExtrasRegistry: subscription failed", t);
        }
    }

    private static void applyTo(PokemonEntity entity, SpawnExtras extras, class_1297 causeEntity) {
        if (extras.glow()) {
            // A duration of -1 keeps the glow with no expiry.
            entity.method_6092(new class_1293(
                class_1294.field_5912, -1, 0, false, false, false));
        }
        if (extras.hasBroadcast() && server != null) {
            String pokemonName = entity.getPokemon().getSpecies().getName();
            // Any cause that is not class_3222, including null, replaces %player% with an empty
            // string.
            String playerName = causeEntity instanceof class_3222 p
                ? p.method_7334().getName()
                : "";
            // String.replace substitutes every occurrence of each placeholder.
            String msg = extras.broadcastMessage()
                .replace("%pokemon%", pokemonName)
                .replace("%player%", playerName);
            ChatUtil.broadcast(server, msg);
        }
    }

    /** {@code "arceus"} → {@code "cobblemon:arceus"} ; {@code "cobblemon:arceus"} → identique. */
    private static String normalize(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Lowercased, then trimmed: " Cobblemon:Arceus " gives "cobblemon:arceus", and "Arceus"
        // gives "cobblemon:arceus".
        String lower = raw.toLowerCase(Locale.ROOT).trim();
        if (lower.contains(":")) {
            class_2960 id = class_2960.method_12829(lower);
            // If parsing yields null, the lowercased text is kept as the key.
            return id == null ? lower : id.toString();
        }
        return "cobblemon:" + lower;
    }
}
