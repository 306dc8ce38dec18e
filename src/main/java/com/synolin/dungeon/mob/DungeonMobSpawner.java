package com.synolin.dungeon.mob;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.synolin.SynolinMod;
import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.instance.DungeonInstance;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

/**
 * Fait apparaître la faune d'une instance de donjon : un Pokémon par point de
 * spawn. Les entités spawnées sont enregistrées dans l'instance pour le
 * tracker et le nettoyage.
 */
public final class DungeonMobSpawner {

    private DungeonMobSpawner() {}

    /**
     * Spawne la faune de l'instance, un Pokémon par point de spawn. L'espèce
     * est tirée de la liste de mobs de la config de run de l'instance si elle
     * en a une, sinon du pool de {@link DungeonSpawnConfig}.
     * Retourne le nombre de Pokémon effectivement spawnés.
     */
    public static int spawnAll(class_3218 world, DungeonInstance instance) {
        // The world's random source is used for species, level and facing.
        class_5819 rng = world.method_8409();
        int spawned = 0;
        for (class_2338 pos : instance.pokemonSpawns()) {
            // Failed spawns are not counted, so the result can be lower than the number of spawn
            // points.
            if (spawnOne(world, pos, rng, instance)) spawned++;
        }
        return spawned;
    }

    /** Retire les Pokémon encore vivants de l'instance (nettoyage de fin). */
    public static void despawn(class_3218 world, DungeonInstance instance) {
        // Mobs whose entity the world cannot find are skipped.
        for (UUID id : instance.aliveMobs()) {
            class_1297 e = world.method_14190(id);
            if (e != null) e.method_31472();
        }
    }

    private static boolean spawnOne(class_3218 world, class_2338 pos, class_5819 rng, DungeonInstance instance) {
        try {
            String speciesName;
            int minLevel;
            int maxLevel;
            DungeonRunConfig rc = instance.runConfig();
            // The instance's own mob list takes precedence over the shared pool. Both are drawn
            // uniformly, one pick per spawn point.
            if (rc != null && !rc.mobs().isEmpty()) {
                DungeonRunConfig.Mob m = rc.mobs().get(rng.method_43048(rc.mobs().size()));
                speciesName = m.species();
                minLevel = m.levelMin();
                maxLevel = m.levelMax();
            } else {
                DungeonSpawnConfig.Entry entry = DungeonSpawnConfig.pick(rng);
                // With an empty pool, this spawn point stays empty.
                if (entry == null || entry.species == null) return false;
                speciesName = entry.species;
                minLevel = entry.minLevel;
                maxLevel = entry.maxLevel;
            }
            Species species = PokemonSpecies.INSTANCE.getByName(speciesName);
            if (species == null) {
                SynolinMod.LOGGER.warn("[PokéTopia] Espece de donjon inconnue : {}", speciesName);
                return false;
            }
            // The bounds are normalized so reversed or non-positive values still give a valid
            // range. Levels 15 and 5 give 5 every time, levels -3 and 10 give 1 to 10, and levels
            // 0 and 0 give 1.
            int min = Math.max(1, Math.min(minLevel, maxLevel));
            int max = Math.max(min, maxLevel);
            // Equal bounds skip the random draw.
            int level = min == max ? min : rng.method_39332(min, max);

            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species);
            pokemon.setLevel(level);

            PokemonEntity entity = new PokemonEntity(world, pokemon, CobblemonEntities.POKEMON);
            // The +0.5 places the mob at the block's horizontal centre. Its yaw is random between
            // 0 and 360.
            entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                    rng.method_43057() * 360F, 0.0F);
            entity.method_5971();

            // A mob is tracked only when the world accepted the entity. Otherwise it would
            // immediately count as defeated.
            if (!world.method_8649(entity)) return false;
            instance.registerMob(entity.method_5667());
            return true;
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Échec du spawn d'un Pokémon de donjon", e);
            return false;
        }
    }
}
