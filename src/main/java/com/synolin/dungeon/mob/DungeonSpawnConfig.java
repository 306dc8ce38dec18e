/*
 * Loads the fallback pool of dungeon species and level ranges from spawns.json, writing five
 * default entries first when the file is absent. The pool is kept in a static list that each load
 * replaces. pick draws one entry by index from that list and returns null while it is empty.
 */
package com.synolin.dungeon.mob;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_5819;

/**
 * Charge le pool de spawn de la faune de donjon depuis
 * {@code config/synolin/dungeons/spawns.json}. Au lancement d'une instance
 * sans liste de mobs propre, un Pokémon est tiré au hasard dans ce pool pour
 * chaque point de spawn.
 */
public final class DungeonSpawnConfig {

    /**
     * When the JSON omits them, the level bounds default to 5 and 15. The ordering of minLevel and
     * maxLevel is left to the caller.
     */
    public static final class Entry {
        public String species;
        public int minLevel = 5;
        public int maxLevel = 15;
    }

    private static final class Root {
        List<Entry> pool = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static List<Entry> pool = new ArrayList<>();

    private DungeonSpawnConfig() {}

    public static void loadAll() {
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("spawns.json");
        try {
            // Only a missing file gets the default pool, so an existing spawns.json is never
            // overwritten.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                writeDefault(file);
            }
            try (Reader r = Files.newBufferedReader(file)) {
                Root root = GSON.fromJson(r, Root.class);
                // A blank file or a missing pool key leaves an empty pool, so pick returns null
                // instead of failing.
                pool = root != null && root.pool != null ? root.pool : new ArrayList<>();
            }
            SynolinMod.LOGGER.info("[PokéTopia] Pool de spawn donjon : {} espèce(s)", pool.size());
        } catch (Exception e) {
            // On failure, the previous pool stays in use, which is empty on the first load.
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger le pool de spawn donjon", e);
        }
    }

    public static boolean isEmpty() {
        return pool.isEmpty();
    }

    /** Entrée tirée au hasard (null si le pool est vide). */
    public static Entry pick(class_5819 rng) {
        if (pool.isEmpty()) return null;
        // The entry is chosen by the index method_43048 returns for the pool size. There is no
        // weight field, so listing a species twice in the JSON gives it two of the indices.
        return pool.get(rng.method_43048(pool.size()));
    }

    private static void writeDefault(Path file) throws Exception {
        Root root = new Root();
        root.pool = List.of(
                entry("rattata", 5, 12),
                entry("pidgey", 5, 12),
                entry("zubat", 6, 14),
                entry("geodude", 8, 16),
                entry("machop", 8, 16)
        );
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(root, w);
        }
        SynolinMod.LOGGER.info("[PokéTopia] spawns.json de donjon généré dans {}", file.getParent());
    }

    private static Entry entry(String species, int min, int max) {
        Entry e = new Entry();
        e.species = species;
        e.minLevel = min;
        e.maxLevel = max;
        return e;
    }
}
