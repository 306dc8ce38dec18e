/*
 * Serialises one player's view of the shop into a JSON string: the player's id, name and balance,
 * every category with a count of its items, every item with its prices and resolved display name,
 * the edit flag, and the currency name. It reads everything through ShopService's store() and
 * economy() accessors and does not write to the store. Registry display names are memoised in a
 * map shared by all calls on this builder.
 */
package com.synolin.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.shop.model.ShopCategory;
import com.synolin.shop.model.ShopItem;
import com.synolin.util.PermHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Builds a JSON snapshot of the player, categories and items for the shop GUI. */
public final class ShopSnapshotBuilder {

    private final ShopService service;
    /** Registry display names keyed by item id. */
    private final ConcurrentHashMap<String, String> displayNameCache = new ConcurrentHashMap<>();

    public ShopSnapshotBuilder(ShopService service) {
        this.service = service;
    }

    public String buildFull(class_3222 player) {
        JsonObject root = new JsonObject();
        // Player block
        JsonObject p = new JsonObject();
        p.addProperty("uuid", player.method_5667().toString());
        p.addProperty("name", player.method_7334().getName());
        p.addProperty("balance", service.economy().balance(player).toString());
        root.add("player", p);

        // Categories
        List<ShopCategory> cats = service.store().listCategories();
        // Items are listed once and reused both for the per-category counts and for the item
        // array.
        List<ShopItem> items = service.store().listItems();

        JsonArray catArr = new JsonArray();
        for (ShopCategory c : cats) {
            // Each category scans the full item list, so the work grows with categories times
            // items; an item whose category is absent from the list is still emitted below but
            // counted under no category.
            int itemCount = (int) items.stream()
                    .filter(it -> it.categoryId().equals(c.id()))
                    .count();
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id().toString());
            o.addProperty("name", c.name());
            o.addProperty("imageUrl", c.imageUrl());
            o.addProperty("position", c.position());
            o.addProperty("itemCount", itemCount);
            catArr.add(o);
        }
        root.add("categories", catArr);

        // Items
        JsonArray itemArr = new JsonArray();
        for (ShopItem it : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", it.id().toString());
            o.addProperty("categoryId", it.categoryId().toString());
            o.addProperty("itemId", it.itemId());
            o.addProperty("displayName", resolveDisplayName(it));
            o.addProperty("iconKey", it.itemId());
            // Gson writes a null string value as JSON null, so a missing price appears as null and
            // a present one as a decimal string.
            o.addProperty("buyPrice", it.buyPrice() == null ? null : it.buyPrice().toString());
            o.addProperty("sellPrice", it.sellPrice() == null ? null : it.sellPrice().toString());
            o.addProperty("position", it.position());
            itemArr.add(o);
        }
        root.add("items", itemArr);

        // Whether the player may edit the shop.
        boolean canEdit = PermHelper.check(player.method_5671(),
                "synolin.adminshop.edit", 3);
        // Uses the same permission node and argument as ShopService.requireEdit.
        root.addProperty("canEdit", canEdit);
        root.addProperty("currency", service.economy().currencyName());
        return root.toString();
    }

    private String resolveDisplayName(ShopItem it) {
        // A non-blank custom display name always wins and bypasses the cache.
        if (it.displayName() != null && !it.displayName().isBlank()) return it.displayName();
        // Cached lookup of the registry name; falls back to the raw item id
        // if it doesn't resolve.
        return displayNameCache.computeIfAbsent(it.itemId(), k -> {
            // An unparsable id, an unregistered id, a null item or any thrown Throwable all yield
            // the raw id, which is then cached as well.
            try {
                class_2960 id = class_2960.method_12829(k);
                if (id == null || !class_7923.field_41178.method_10250(id)) return k;
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item == null) return k;
                return item.method_7848().getString();
            } catch (Throwable t) {
                return k;
            }
        });
    }
}
