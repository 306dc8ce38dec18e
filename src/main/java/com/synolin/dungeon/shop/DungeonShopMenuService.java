/*
 * Server side of the dungeon shop screen: openMenu tells the client to open it and immediately
 * sends a snapshot, and handle processes "shop:buy" requests from it. Each snapshot carries the
 * balance, currency name and every item with its configured price, so the client redraws from
 * fresh state after each purchase attempt.
 */
package com.synolin.dungeon.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.economy.EconomyService;
import com.synolin.faction.FactionModule;
import com.synolin.network.DungeonShopErrorPayload;
import com.synolin.network.DungeonShopSnapshotPayload;
import com.synolin.network.SynolinNetworking;

import net.minecraft.class_3222;

public final class DungeonShopMenuService {
    private DungeonShopMenuService() {}

    public static void openMenu(class_3222 player) {
        SynolinNetworking.sendDungeonShopOpenMenu(player);
        pushSnapshot(player);
    }

    public static void handle(class_3222 player, String type, JsonObject body, String reqId) {
        // Other request types are ignored silently; an unknown or missing id sends an error tied
        // to reqId and returns without a snapshot.
        if (!"shop:buy".equals(type)) return;
        DungeonShop item = DungeonShop.fromId(body.has("id") ? body.get("id").getAsString() : null);
        if (item == null) { sendError(player, reqId, "Article inconnu."); return; }
        // The snapshot follows success and failure alike, so the client's balance matches the
        // server either way.
        if (!DungeonShopHandler.purchase(player, item)) sendError(player, reqId, "Fonds insuffisants.");
        pushSnapshot(player);
    }

    private static void pushSnapshot(class_3222 player) {
        EconomyService eco = FactionModule.economy();
        JsonObject root = new JsonObject();
        root.addProperty("balance", eco.balance(player).toString());
        root.addProperty("currency", eco.currencyName());
        JsonArray items = new JsonArray();
        for (DungeonShop s : DungeonShop.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id());
            o.addProperty("name", strip(s.displayName()));
            o.addProperty("desc", strip(s.lore()));
            o.addProperty("price", DungeonShopConfig.price(s).toString());
            o.addProperty("icon", "minecraft:potion");
            items.add(o);
        }
        root.add("items", items);
        SynolinNetworking.sendDungeonShopSnapshot(player, new DungeonShopSnapshotPayload(root.toString()));
    }

    private static void sendError(class_3222 player, String reqId, String message) {
        SynolinNetworking.sendDungeonShopError(player, new DungeonShopErrorPayload(reqId, "shop_error", message));
    }

    /**
     * Removes each § and the character after it: "§7Rend §b50%" becomes "Rend 50%"; null becomes
     * "".
     */
    private static String strip(String s) { return s == null ? "" : s.replaceAll("§.", ""); }
}
