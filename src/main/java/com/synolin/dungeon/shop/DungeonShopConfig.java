/*
 * Loads per-item prices from shop.json into a static map that price() reads, first writing the
 * file with every constant's default price if it is absent. Until loadAll succeeds, price() uses
 * the enum defaults, and a failed load keeps whatever map was there before.
 */
package com.synolin.dungeon.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class DungeonShopConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson target; its LinkedHashMap keeps the generated file in enum order.
     */
    private static final class Root { Map<String, Integer> prices = new LinkedHashMap<>(); }

    private static Map<String, Integer> prices = new LinkedHashMap<>();

    private DungeonShopConfig() {}

    public static void loadAll() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("synolin").resolve("dungeons").resolve("shop.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Root def = new Root();
                for (DungeonShop s : DungeonShop.values()) def.prices.put(s.id(), s.defaultPrice());
                try (Writer w = Files.newBufferedWriter(file)) { GSON.toJson(def, w); }
                SynolinMod.LOGGER.info("[PokéTopia] shop.json de donjon généré dans {}", file.getParent());
            }
            try (Reader r = Files.newBufferedReader(file)) {
                Root root = GSON.fromJson(r, Root.class);
                // Gson yields null for an empty file and the prices field may be null, so both
                // cases become an empty map.
                prices = root != null && root.prices != null ? root.prices : new LinkedHashMap<>();
            }
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger shop.json de donjon", e);
        }
    }

    /**
     * A key absent from the file falls back to the default: with {"elixir":1500} ELIXIR costs 1500
     * while REVIVE stays 800.
     */
    public static BigInteger price(DungeonShop item) {
        Integer p = prices.get(item.id());
        return BigInteger.valueOf(p != null ? p : item.defaultPrice());
    }
}
