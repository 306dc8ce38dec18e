/*
 * Reads a per-rarity boss table from synolin/dungeons/boss.json in the Fabric config directory,
 * first writing a four-entry default file if none exists. Entries are keyed by a rarity's enum
 * name, and forRarity falls back to a fresh Boss with its field defaults when no entry matches.
 * The table is empty until loadAll runs. A failed load leaves the previous table in place.
 */
package com.synolin.dungeon.boss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;
import com.synolin.dungeon.gen.Rarity;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration des boss de donjon : un Pokémon par rareté, avec son espèce, son
 * niveau, sa taille et s'il est shiny. Fichier dédié {@code dungeons/boss.json},
 * créé avec une configuration par défaut s'il n'existe pas.
 */
public final class DungeonBossConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The field initializers are used for any rarity with no entry. Because Gson builds Boss
     * through its no-arg constructor, they also fill fields missing from a JSON entry.
     */
    public static final class Boss {
        public String species = "charizard";
        public int level = 60;
        public float size = 2.5f;
        public boolean shiny = false;
    }

    private static final class Root {
        Map<String, Boss> byRarity = new LinkedHashMap<>();
    }

    private static Map<String, Boss> byRarity = new LinkedHashMap<>();

    private DungeonBossConfig() {}

    public static void loadAll() {
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("boss.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                writeDefault(file);
            }
            try (Reader r = Files.newBufferedReader(file)) {
                Root root = GSON.fromJson(r, Root.class);
                // A file that parses to null or has no byRarity key yields an empty map, so every
                // rarity then gets the Boss defaults.
                byRarity = root != null && root.byRarity != null ? root.byRarity : new LinkedHashMap<>();
            }
            SynolinMod.LOGGER.info("[PokéTopia] Boss de donjon : {} rareté(s)", byRarity.size());
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger boss.json de donjon", e);
        }
    }

    /** Configuration du boss pour une rareté (défaut si absente). */
    public static Boss forRarity(Rarity rarity) {
        // The lookup uses the enum constant name, so a key spelled differently in the file, such
        // as a lowercase one, is never matched.
        Boss b = byRarity.get(rarity.name());
        // The fallback is a new object on each call, for example charizard at level 60 with size
        // 2.5 and not shiny.
        return b != null ? b : new Boss();
    }

    /* ─── Fichier par défaut ─── */
    private static void writeDefault(Path file) throws Exception {
        Root root = new Root();
        root.byRarity.put("COMMUN", boss("onix", 30, 2.0f, false));
        root.byRarity.put("RARE", boss("gyarados", 50, 2.5f, false));
        root.byRarity.put("EPIQUE", boss("dragonite", 70, 3.0f, false));
        root.byRarity.put("LEGENDAIRE", boss("rayquaza", 90, 3.5f, true));
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(root, w);
        }
        SynolinMod.LOGGER.info("[PokéTopia] boss.json de donjon généré dans {}", file.getParent());
    }

    private static Boss boss(String species, int level, float size, boolean shiny) {
        Boss b = new Boss();
        b.species = species;
        b.level = level;
        b.size = size;
        b.shiny = shiny;
        return b;
    }
}
