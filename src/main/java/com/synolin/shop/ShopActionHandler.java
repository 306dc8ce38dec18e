/*
 * Dispatches client shop actions by their type string. Each case parses the JSON body and calls
 * ShopService. Category and item edits then send an invalidate payload to every other online
 * player before answering the actor with a full snapshot tagged with the request id, while buys
 * and sales answer only the actor. Any failure becomes a ShopErrorPayload with the same request
 * id, so errors and snapshots can be matched to the request that caused them.
 */
package com.synolin.shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;
import com.synolin.network.SynolinNetworking;
import com.synolin.network.ShopActionPayload;
import com.synolin.network.ShopErrorPayload;
import com.synolin.network.ShopHeldItemPayload;
import com.synolin.network.ShopInvalidatePayload;
import com.synolin.network.ShopRegistryPayload;
import com.synolin.network.ShopSnapshotPayload;
import com.synolin.shop.registry.ItemRegistrySnapshot;
import com.synolin.util.PermHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Routes shop actions to ShopService; admin changes send shop:invalidate to the other online players. */
public final class ShopActionHandler {

    private final ShopService service;
    private final ShopSnapshotBuilder snapshots;

    public ShopActionHandler(ShopService service, ShopSnapshotBuilder snapshots) {
        this.service = service;
        this.snapshots = snapshots;
    }

    /**
     * Fields are not checked up front: parseBody yields an empty object for bad JSON, b.get then
     * returns null for a required key, and the resulting exception lands in the generic catch as
     * an "internal" error. A service call that throws ends the case before the broadcast and the
     * snapshot, so nothing is announced for a failed change.
     */
    public void handle(class_3222 player, ShopActionPayload payload) {
        String type = payload.type();
        String reqId = payload.requestId();
        try {
            switch (type) {
                // Sends the full snapshot without changing anything.
                case "shop:ready" -> sendFullSnapshot(player, reqId);
                case "shop:close" -> { /* noop */ }
                case "shop:cat:add" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    // When adding, absent name or image fields become empty strings, not null.
                    String name = b.has("name") ? b.get("name").getAsString() : "";
                    String img = b.has("imageUrl") ? b.get("imageUrl").getAsString() : "";
                    service.createCategory(player, name, img);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:cat:edit" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("categoryId").getAsString());
                    // In edits, an absent or JSON-null field is passed as null, unlike the empty
                    // string used when adding.
                    String name = b.has("name") && !b.get("name").isJsonNull()
                            ? b.get("name").getAsString() : null;
                    String img = b.has("imageUrl") && !b.get("imageUrl").isJsonNull()
                            ? b.get("imageUrl").getAsString() : null;
                    service.updateCategory(player, id, name, img);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:cat:del" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("categoryId").getAsString());
                    String confirm = b.has("confirmText") ? b.get("confirmText").getAsString() : "";
                    service.deleteCategory(player, id, confirm);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:cat:reorder" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    List<UUID> order = new ArrayList<>();
                    // Each array element must be a UUID string; a missing array or one bad element
                    // fails the whole reorder before the service is called.
                    b.getAsJsonArray("orderedCategoryIds").forEach(j -> order.add(UUID.fromString(j.getAsString())));
                    service.reorderCategories(player, order);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:registry:request" -> {
                    // Registry and held-item requests check the edit permission here, passing 3 to
                    // PermHelper as the level; the edit cases leave any check to the service.
                    if (!PermHelper.check(player.method_5671(), "synolin.adminshop.edit", 3)) {
                        throw new ShopException(ShopError.NO_PERMISSION);
                    }
                    SynolinNetworking.sendShopRegistry(player, new ShopRegistryPayload(ItemRegistrySnapshot.build()));
                }
                case "shop:held-item:request" -> {
                    if (!PermHelper.check(player.method_5671(), "synolin.adminshop.edit", 3)) {
                        throw new ShopException(ShopError.NO_PERMISSION);
                    }
                    // An empty hand answers with an empty item id and display name rather than an
                    // error.
                    class_1799 stack = player.method_6047();
                    String itemId = "";
                    String displayName = "";
                    if (stack != null && !stack.method_7960()) {
                        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                        itemId = id.toString();
                        displayName = stack.method_7909().method_7848().getString();
                    }
                    SynolinNetworking.sendShopHeldItem(player, new ShopHeldItemPayload(reqId, itemId, displayName));
                }
                case "shop:item:add" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID catId = UUID.fromString(b.get("categoryId").getAsString());
                    String itemId = b.get("itemId").getAsString();
                    String dn = b.has("displayName") && !b.get("displayName").isJsonNull()
                            ? b.get("displayName").getAsString() : null;
                    // Prices are optional; parseBigIntOrNull turns absent or blank values into
                    // null and rejects text that is not an integer.
                    BigInteger buy = parseBigIntOrNull(b, "buyPrice");
                    BigInteger sell = parseBigIntOrNull(b, "sellPrice");
                    service.createItem(player, catId, itemId, dn, buy, sell);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:item:edit" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("itemId").getAsString());
                    UUID newCat = b.has("categoryId") && !b.get("categoryId").isJsonNull()
                            ? UUID.fromString(b.get("categoryId").getAsString()) : null;
                    String dn = b.has("displayName") && !b.get("displayName").isJsonNull()
                            ? b.get("displayName").getAsString() : null;
                    BigInteger buy = parseBigIntOrNull(b, "buyPrice");
                    BigInteger sell = parseBigIntOrNull(b, "sellPrice");
                    service.updateItem(player, id, newCat, dn, buy, sell);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                case "shop:item:del" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("itemId").getAsString());
                    service.deleteItem(player, id);
                    broadcastInvalidate(player.method_5682(), player, type, player.method_7334().getName());
                    sendFullSnapshot(player, reqId);
                }
                // Buy and sell send no invalidate to other players; only the actor gets a fresh
                // snapshot.
                case "shop:buy" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("itemId").getAsString());
                    // A missing quantity gives a null element, so the action ends as an "internal"
                    // error.
                    int qty = b.get("quantity").getAsInt();
                    service.buy(player, id, qty);
                    sendFullSnapshot(player, reqId);
                }
                case "shop:sell" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("itemId").getAsString());
                    int qty = b.get("quantity").getAsInt();
                    service.sell(player, id, qty);
                    sendFullSnapshot(player, reqId);
                }
                case "shop:sell-all" -> {
                    JsonObject b = parseBody(payload.jsonPayload());
                    UUID id = UUID.fromString(b.get("itemId").getAsString());
                    int sold = service.sellAll(player, id);
                    // Nothing sold is reported as NOT_ENOUGH_ITEMS, and no snapshot is sent.
                    if (sold == 0) {
                        throw new ShopException(ShopError.NOT_ENOUGH_ITEMS, "no matching items");
                    }
                    sendFullSnapshot(player, reqId);
                }
                default -> throw new ShopException(ShopError.INVALID_ACTION, "unknown: " + type);
            }
        } catch (ShopException e) {
            // The message falls back to the code when null; the one-argument ShopException already
            // uses the code as its message.
            SynolinNetworking.sendShopError(player,
                    new ShopErrorPayload(reqId, e.error().code(),
                            e.getMessage() == null ? e.error().code() : e.getMessage()));
        } catch (Exception e) {
            // Unexpected exceptions are logged with the stack trace, and the client receives only
            // "internal" and the exception's simple class name, such as NullPointerException.
            SynolinMod.LOGGER.error("[shop] action failed: {}", type, e);
            SynolinNetworking.sendShopError(player,
                    new ShopErrorPayload(reqId, "internal", e.getClass().getSimpleName()));
        }
    }

    /**
     * Builds this player's snapshot through ShopSnapshotBuilder and sends it as kind "full" with
     * the given request id.
     */
    public void sendFullSnapshot(class_3222 player, String reqId) {
        SynolinNetworking.sendShopSnapshot(player, new ShopSnapshotPayload("full", snapshots.buildFull(player), reqId));
    }

    private JsonObject parseBody(String json) {
        // Null, blank, malformed or non-object JSON (such as an array) all give an empty object,
        // so cases meet absent keys instead of a parse error.
        if (json == null || json.isBlank()) return new JsonObject();
        try {
            var parsed = JsonParser.parseString(json);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (Exception ignored) {
            return new JsonObject();
        }
    }

    /**
     * Returns null for an absent key, JSON null, an array or object, or blank text. Anything else
     * must parse as an integer: "1500" gives 1500 and "-5" gives -5, while "1.5" or "12a" throws
     * INVALID_PRICE naming the key.
     */
    private static BigInteger parseBigIntOrNull(JsonObject body, String key) {
        if (!body.has(key) || body.get(key).isJsonNull()) return null;
        JsonElement el = body.get(key);
        String s = el.isJsonPrimitive() ? el.getAsString() : "";
        if (s.isBlank()) return null;
        try {
            return new BigInteger(s);
        } catch (NumberFormatException e) {
            throw new ShopException(ShopError.INVALID_PRICE, "invalid " + key + ": " + s);
        }
    }

    /**
     * Players are compared by id so the actor is skipped; a null except sends to everyone, and a
     * missing server or player manager sends nothing. Each recipient gets the same payload naming
     * the action type and the actor.
     */
    private static void broadcastInvalidate(MinecraftServer server, class_3222 except, String reason, String actorName) {
        if (server == null) return;
        class_3324 pm = server.method_3760();
        if (pm == null) return;
        ShopInvalidatePayload payload = new ShopInvalidatePayload(reason, actorName);
        for (class_3222 p : pm.method_14571()) {
            if (except != null && p.method_5667().equals(except.method_5667())) continue;
            SynolinNetworking.sendShopInvalidate(p, payload);
        }
    }
}
