package com.synolin.shop.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synolin.SynolinMod;
import com.synolin.shop.store.ShopStore;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Seeds the shop from config/synolin/shop.json:
 * {"categories":[{"name","imageUrl","items":[{"itemId","displayName","buyPrice","sellPrice"}]}]}
 * (prices as integer strings or numbers, absent = not offered). The file is imported only while
 * the shop has no category, since the menu edits the database afterwards. A missing file is fine.
 */
public final class ShopConfigLoader {

    private static final Gson GSON = new Gson();

    private ShopConfigLoader() {}

    public static void loadAndApply(ShopStore store, long now) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("synolin").resolve("shop.json");
        if (!Files.exists(file)) return;
        if (!store.listCategories().isEmpty()) {
            SynolinMod.LOGGER.info("[shop] shop.json ignoré : la boutique contient déjà des catégories");
            return;
        }
        Dto dto;
        try (Reader r = Files.newBufferedReader(file)) {
            dto = GSON.fromJson(r, Dto.class);
        } catch (IOException | JsonParseException e) {
            SynolinMod.LOGGER.error("[shop] shop.json illisible : {}", file, e);
            return;
        }
        if (dto == null || dto.categories == null) return;

        int cats = 0, items = 0;
        for (CategoryDto c : dto.categories) {
            if (c == null || c.name == null || c.name.isBlank()) {
                SynolinMod.LOGGER.warn("[shop] shop.json : catégorie sans nom ignorée");
                continue;
            }
            UUID catId = store.createCategory(c.name.trim(), c.imageUrl == null ? "" : c.imageUrl.trim(), now);
            cats++;
            if (c.items == null) continue;
            for (ItemDto it : c.items) {
                if (it == null) continue;
                if (!isRegisteredItem(it.itemId)) {
                    SynolinMod.LOGGER.warn("[shop] shop.json : item inconnu ignoré : {}", it.itemId);
                    continue;
                }
                BigInteger buy, sell;
                try {
                    buy = price(it.buyPrice);
                    sell = price(it.sellPrice);
                } catch (NumberFormatException e) {
                    buy = sell = null;
                }
                if ((buy == null && sell == null) || (buy != null && buy.signum() < 0)
                        || (sell != null && sell.signum() < 0)) {
                    SynolinMod.LOGGER.warn("[shop] shop.json : prix invalides pour {}", it.itemId);
                    continue;
                }
                String name = it.displayName == null || it.displayName.isBlank() ? null : it.displayName.trim();
                store.createItem(catId, class_2960.method_12829(it.itemId).toString(), name, buy, sell, now);
                items++;
            }
        }
        SynolinMod.LOGGER.info("[shop] shop.json importé : {} catégorie(s), {} item(s)", cats, items);
    }

    private static boolean isRegisteredItem(String s) {
        if (s == null || s.isBlank()) return false;
        class_2960 id = class_2960.method_12829(s);
        return id != null && class_7923.field_41178.method_10250(id);
    }

    /** Blank means no price; anything else must be a base-10 integer. */
    private static BigInteger price(String s) {
        return s == null || s.isBlank() ? null : new BigInteger(s.trim());
    }

    private static class Dto {
        List<CategoryDto> categories;
    }

    private static class CategoryDto {
        String name;
        String imageUrl;
        List<ItemDto> items;
    }

    private static class ItemDto {
        String itemId;
        String displayName;
        String buyPrice;
        String sellPrice;
    }
}
