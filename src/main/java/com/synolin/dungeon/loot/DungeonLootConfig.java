/*
 * Reads the chest and boss reward tables from loot.json in the config directory, writing a default
 * file first when none exists, and keeps them in static lists that each later load replaces.
 * giveChestLoot and giveBossLoot each pass one table to give, which checks every entry against its
 * chance and hands the ones that pass to giveOne. giveOne runs a spec that starts with a slash as
 * a server command and treats anything else as an item id. Until loadAll has run, both tables are
 * empty, so nothing is given.
 */
package com.synolin.dungeon.loot;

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
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Charge {@code config/synolin/dungeons/loot.json} et distribue les
 * récompenses aux joueurs. Une entrée peut être un objet du jeu
 * ({@code "item": "cobblemon:poke_ball"}) ou une commande serveur
 * ({@code "/xp %player% 500"}).
 */
public final class DungeonLootConfig {

    /**
     * One reward line as read by Gson. When the JSON omits count or chance, they keep their
     * defaults of 1 and 100, and give compares chance as a percentage.
     */
    public static final class Entry {
        public String item;
        public int count = 1;
        public double chance = 100.0;
    }

    private static final class Root {
        List<Entry> chest = new ArrayList<>();
        List<Entry> boss = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static List<Entry> chest = new ArrayList<>();
    private static List<Entry> boss = new ArrayList<>();

    private DungeonLootConfig() {}

    public static void loadAll() {
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("loot.json");
        try {
            // The default is written only when the file is absent, so an edited loot.json is never
            // overwritten.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                writeDefault(file);
            }
            try (Reader r = Files.newBufferedReader(file)) {
                Root root = GSON.fromJson(r, Root.class);
                // A blank file gives a null root and a missing key gives a null list. Both fall
                // back to an empty table, so give never loops over null.
                chest = root != null && root.chest != null ? root.chest : new ArrayList<>();
                boss  = root != null && root.boss  != null ? root.boss  : new ArrayList<>();
            }
            SynolinMod.LOGGER.info("[PokéTopia] Loot donjon : {} coffre(s), {} boss",
                    chest.size(), boss.size());
        } catch (Exception e) {
            // On any read or parse failure, the tables keep whatever they held before, which is
            // empty on the first load.
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger le loot de donjon", e);
        }
    }

    /** Récompense d'un coffre. */
    public static void giveChestLoot(class_3222 player) {
        give(player, chest);
    }

    /** Récompense de boss. */
    public static void giveBossLoot(class_3222 player) {
        give(player, boss);
    }

    private static void give(class_3222 player, List<Entry> table) {
        for (Entry e : table) {
            if (e == null || e.item == null) continue;
            // The entry is skipped unless method_43058() times 100 is below chance. With chance
            // 45, a product of 30 gives the item and 60 does not, and a chance of 0 or less never
            // gives anything.
            if (player.method_59922().method_43058() * 100.0 >= e.chance) continue;
            giveOne(player, e.item, e.count);
        }
    }

    public static void giveOne(class_3222 player, String spec, int count) {
        if (spec == null) return;
        String s = spec.trim();
        if (s.startsWith("/")) {
            // The leading slash is dropped and every %player% becomes the name from method_7334(),
            // so "/xp %player% 500" runs xp with that name and 500. Count plays no part for
            // commands.
            String cmd = s.substring(1).replace("%player%", player.method_7334().getName());
            player.method_5682().method_3734()
                    .method_44252(player.method_5682().method_3739().method_9217(), cmd);
            return;
        }
        class_2960 id = class_2960.method_12829(s);
        // An id that cannot be parsed or is absent from the registry is skipped silently, so the
        // rest of the table is still handed out.
        if (id == null || !class_7923.field_41178.method_10250(id)) return;
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == class_1802.field_8162) return;
        // Count is raised to at least 1, so an entry with 0 or -2 still gives one item.
        player.method_31548().method_7398(new class_1799(item, Math.max(1, count)));
    }

    private static void writeDefault(Path file) throws Exception {
        Root root = new Root();
        root.chest = List.of(
                entry("cobblemon:poke_ball", 2, 100),
                entry("cobblemon:great_ball", 1, 45),
                entry("cobblemon:rare_candy", 1, 25),
                entry("minecraft:gold_nugget", 3, 60)
        );
        root.boss = List.of(
                entry("cobblemon:ultra_ball", 3, 100),
                entry("cobblemon:rare_candy", 3, 100),
                entry("cobblemon:exp_candy_l", 2, 80),
                entry("cobblemon:master_ball", 1, 15)
        );
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(root, w);
        }
        SynolinMod.LOGGER.info("[PokéTopia] loot.json de donjon généré dans {}", file.getParent());
    }

    private static Entry entry(String item, int count, double chance) {
        Entry e = new Entry();
        e.item = item;
        e.count = count;
        e.chance = chance;
        return e;
    }
}
