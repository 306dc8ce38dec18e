package com.synolin.spawn;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.config.ConfigLoader;

import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Spawne un boss de raid dans le monde Minecraft via le système Cobblemon.
 *
 * <p>Le Pokémon est créé au level 100 avec IVs/EVs à 0, l'aspect {@code raid-forme}
 * forcé et les moves de la config, puis l'entité est spawnée et le raid démarré.</p>
 */
public class BossSpawner {

    /**
     * Point d'entrée principal.
     *
     * @param server  Instance du serveur Minecraft.
     * @param species Espèce du boss recherchée dans la configuration.
     * @param x       Position X de spawn.
     * @param y       Position Y de spawn.
     * @param z       Position Z de spawn.
     * @return {@code true} si le spawn a réussi, {@code false} sinon.
     */
    public static boolean spawnBoss(MinecraftServer server, String species, double x, double y, double z) {
        // Returns false both when no config matches and when the spawn itself fails, so callers
        // cannot tell the two cases apart from the result.
        BossConfig config = ConfigLoader.getBySpecies(species).orElse(null);
        if (config == null) {
            SynolinMod.LOGGER.warn("[PokéTopia] Aucune config trouvée pour : {}", species);
            return false;
        }
        return spawnBoss(server, config, x, y, z);
    }

    /**
     * Spawne un boss à partir d'une {@link BossConfig} directement.
     *
     * @param server Instance du serveur.
     * @param config Configuration du boss.
     * @param x      X de spawn.
     * @param y      Y de spawn.
     * @param z      Z de spawn.
     * @return {@code true} si le spawn a réussi.
     */
    public static boolean spawnBoss(MinecraftServer server, BossConfig config, double x, double y, double z) {
        // resolveWorld can still return null if the fallback lookup fails; spawnRaidBossInWorld
        // checks for that before building anything.
        class_3218 world = resolveWorld(server, config);
        return spawnRaidBossInWorld(server, config, world, x, y, z) != null;
    }

    /**
     * Résout le monde de spawn depuis {@code spawn.world} d'une config.
     * Accepte un identifiant court ("the_end") ou complet ("minecraft:the_end").
     * Fallback sur l'overworld si l'identifiant est absent, invalide ou introuvable.
     */
    public static class_3218 resolveWorld(MinecraftServer server, BossConfig config) {
        // Used when spawn or spawn.world is null or blank. A configured value is trimmed, so "
        // the_end " resolves like "the_end".
        String raw = "minecraft:overworld";
        if (config.spawn != null && config.spawn.world != null && !config.spawn.world.isBlank()) {
            raw = config.spawn.world.trim();
        }
        try {
            // A malformed identifier throws here, and the catch below falls back the same way an
            // unknown world does.
            class_2960 id = class_2960.method_60654(raw);
            class_5321<class_1937> key = class_5321.method_29179(
                class_7924.field_41223,
                id
            );
            class_3218 world = server.method_3847(key);
            if (world != null) return world;
            SynolinMod.LOGGER.warn(
                "[PokéTopia] Monde '{}' introuvable pour le boss {} — fallback overworld.",
                raw,
                config.species
            );
        } catch (Exception e) {
            SynolinMod.LOGGER.warn(
                "[PokéTopia] Identifiant de monde invalide '{}' pour le boss {} — fallback overworld.",
                raw,
                config.species
            );
        }
        // Reached both after an unknown world and after a parse failure.
        return server.method_3847(class_1937.field_25179);
    }

    /**
     * Spawne le PokémonEntity boss dans le monde, puis déclenche le raid.
     *
     * @param server Instance du serveur.
     * @param config Configuration du boss.
     * @param world  Monde de spawn.
     * @param x      X de spawn.
     * @param y      Y de spawn.
     * @param z      Z de spawn.
     * @return L'entité spawnée, ou null si erreur.
     */
    public static PokemonEntity spawnRaidBossInWorld(
        MinecraftServer server,
        BossConfig config,
        class_3218 world,
        double x,
        double y,
        double z
    ) {
        // Only one raid may run at a time. The check comes before anything is built, so a refused
        // call creates no entity.
        if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            SynolinMod.LOGGER.warn("[PokéTopia] Spawn annulé : un raid est déjà actif.");
            return null;
        }

        if (world == null) {
            SynolinMod.LOGGER.error("[PokéTopia] Monde de spawn introuvable.");
            return null;
        }

        try {
            Species species = PokemonSpecies.getByName(config.species);
            if (species == null) {
                SynolinMod.LOGGER.error("[PokéTopia] Species introuvable : {}", config.species);
                return null;
            }

            // ── Résolution de la form Raid ────────────────────────────────────────
            // getFormByName retourne standardForm si la form n'est pas trouvée.
            FormData raidForm = species.getFormByName("Raid");
            // This is an identity comparison: a missing "Raid" form shows up as the very same
            // standard form object coming back. It only logs, the spawn continues, and raidForm is
            // not assigned to the Pokémon.
            if (raidForm == species.getStandardForm()) {
                SynolinMod.LOGGER.warn(
                    "[PokéTopia] Form '{}' non trouvée pour {}. Le datapack a-t-il été chargé ? (un restart peut être nécessaire)",
                    "Raid",
                    config.species
                );
            }

            // ── Instanciation directe du Pokémon ──────────────────────────────────
            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species);
            pokemon.setShiny(config.shiny);
            // With level 100 and every IV and EV at 0 below, the boss stats depend only on its
            // species and form.
            pokemon.setLevel(100);
            pokemon.setScaleModifier(config.size);

            // Force l'aspect raid-forme quelle que soit la form résolue.
            pokemon.setForcedAspects(Set.of("raid-forme"));

            IVs ivs = pokemon.getIvs();
            ivs.set(Stats.HP, 0);
            ivs.set(Stats.ATTACK, 0);
            ivs.set(Stats.DEFENCE, 0);
            ivs.set(Stats.SPECIAL_ATTACK, 0);
            ivs.set(Stats.SPECIAL_DEFENCE, 0);
            ivs.set(Stats.SPEED, 0);

            EVs evs = pokemon.getEvs();
            evs.set(Stats.HP, 0);
            evs.set(Stats.ATTACK, 0);
            evs.set(Stats.DEFENCE, 0);
            evs.set(Stats.SPECIAL_ATTACK, 0);
            evs.set(Stats.SPECIAL_DEFENCE, 0);
            evs.set(Stats.SPEED, 0);

            // Appliquer les moves du JSON si définis
            if (config.moves != null && !config.moves.isEmpty()) {
                // The default moveset is cleared only when the config lists moves; an absent or
                // empty list keeps it.
                pokemon.getMoveSet().clear();
                // At most four moves are applied and entries past the fourth are ignored. An
                // unknown name leaves its slot empty instead of shifting later moves, e.g. ["a",
                // "bad", "c"] fills slots 0 and 2.
                for (int i = 0; i < Math.min(4, config.moves.size()); i++) {
                    MoveTemplate move = Moves.getByName(config.moves.get(i));
                    if (move != null) {
                        pokemon.getMoveSet().setMove(i, move.create());
                    }
                }
            }

            // Création de l'entité Minecraft à partir du Pokémon configuré
            PokemonEntity entity = new PokemonEntity(world, pokemon, CobblemonEntities.POKEMON);
            // The position is set before the entity is handed to the world, and startRaid only
            // receives an entity that has already been handed over.
            entity.method_23327(x, y, z);
            entity.method_5808((float) x, (float) y, (float) z, 0.0F, 0.0F);
            entity.method_5971();
            world.method_8649(entity);
            // Démarre le raid
            SynolinMod.RAID_MANAGER.startRaid(config, entity, server);

            SynolinMod.LOGGER.info(
                "[PokéTopia] Boss {} spawné à ({}, {}, {}) [form={}, HP showdown={}]",
                config.species,
                (int) x,
                (int) y,
                (int) z,
                pokemon.getForm().getName(),
                pokemon.getHp()
            );

            return entity;
        } catch (Exception e) {
            // Any exception, including one thrown by startRaid, returns null even if the entity
            // was already passed to the world.
            SynolinMod.LOGGER.error("[PokéTopia] Erreur lors du spawn de {}", config.species, e);
            return null;
        }
    }
}
