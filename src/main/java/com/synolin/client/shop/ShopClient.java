package com.synolin.client.shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.client.shop.icon.ItemIconCache;
import com.synolin.network.ShopActionPayload;
import com.synolin.network.ShopErrorPayload;
import com.synolin.network.ShopHeldItemPayload;
import com.synolin.network.ShopInvalidatePayload;
import com.synolin.network.ShopOpenMenuPayload;
import com.synolin.network.ShopRegistryPayload;
import com.synolin.network.ShopSnapshotPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client side of the admin shop. Owns the {@code synolin:adminshop}
 * {@link NuiMenu} instance, the network receivers, and the outgoing-action sender.
 *
 * <ul>
 *   <li>Each S2C payload has its own receiver routed through the menu helper.</li>
 *   <li>One NUI action key per C2S sub-type; the action key name is sent
 *       verbatim as the {@link ShopActionPayload} type.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ShopClient {

    /**
     * Also the key passed to Nui.register; every receiver and action handler works on this one
     * menu.
     */
    public static final String MENU_ID = "synolin:adminshop";

    private static final Gson GSON = new Gson();

    /** The single shop menu. Created in {@link #register()}. */
    private static NuiMenu menu;

    /** Latest snapshot, kept so it can be sent once the menu is ready. */
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();

    /** Action keys forwarded from the JS side to the server. */
    private static final String[] ACTION_TYPES = {
        "shop:ready",
        "shop:buy",
        "shop:sell", "shop:sell-all",
        "shop:cat:add", "shop:cat:edit", "shop:cat:del", "shop:cat:reorder",
        "shop:item:add", "shop:item:edit", "shop:item:del", "shop:item:reorder",
        "shop:registry:request",
        "shop:held-item:request"
    };

    private ShopClient() {}

    /** Wire payload receivers + Nui menu. Call once. */
    public static void register() {
        // -- Receivers ------------------------------------------------
        ClientPlayNetworking.registerGlobalReceiver(ShopOpenMenuPayload.ID, (payload, context) ->
                context.client().execute(ShopClient::openMenu));
        // Every receiver hands off to the client with execute, and each handler checks menu for
        // null because receivers exist before the menu is assigned. Only snapshots are buffered;
        // the other pushes are dropped while the menu is not ready.
        ClientPlayNetworking.registerGlobalReceiver(ShopSnapshotPayload.ID, (payload, context) ->
                context.client().execute(() -> pushSnapshot(payload.json())));
        ClientPlayNetworking.registerGlobalReceiver(ShopErrorPayload.ID, (payload, context) ->
                context.client().execute(() -> pushError(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ShopInvalidatePayload.ID, (payload, context) ->
                context.client().execute(() -> handleInvalidate(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ShopRegistryPayload.ID, (payload, context) ->
                context.client().execute(() -> pushRegistry(payload.json())));
        ClientPlayNetworking.registerGlobalReceiver(ShopHeldItemPayload.ID, (payload, context) ->
                context.client().execute(() -> pushHeldItem(payload)));

        // -- NUI menu -------------------------------------------------
        ShopClient.menu = Nui.register(MENU_ID, "adminshop/index.html", /* hud */ false);

        // -- Action dispatchers --------------------------------------
        // Each JS action call is forwarded verbatim to the server via
        // ShopActionPayload.
        for (String actionType : ACTION_TYPES) {
            // The enhanced-for variable is new on each pass, so each handler sends its own key. JS
            // data goes out as JSON with no request id.
            ShopClient.menu.on(actionType, data -> {
                sendAction(actionType, data, /* requestId */ null);
                return null;
            });
        }
        // The JS side asks for the menu to be hidden via `hide-request`.
        ShopClient.menu.on("hide-request", data -> {
            // Only unfocuses; the buffered snapshot is kept, so a later open re-sends it.
            ShopClient.menu.unfocus();
            return null;
        });

        ShopClient.menu.onReady(() -> {
            // Forward shop:ready to the server, then flush any snapshot that
            // arrived before the iframe came online.
            sendAction("shop:ready", null, null);
            flush();
        });
    }

    private static void openMenu() {
        // An open that arrives before register() assigns menu is ignored.
        if (menu == null) return;
        menu.focus();
        // PENDING_SNAPSHOT is never cleared, so every open re-sends the latest snapshot.
        flush();
    }

    /** Called from the snapshot receiver — buffers + sends if already ready. */
    private static void pushSnapshot(String json) {
        // Stored before the readiness check so that flush on ready or open can deliver it. A newer
        // snapshot replaces an older one that was never sent.
        PENDING_SNAPSHOT.set(json);
        if (menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(json));
        }
        // Pre-render the item icons in the snapshot so later icon lookups
        // hit the cache.
        warmIconsFromSnapshot(json);
    }

    /** Sends the latest snapshot if the menu is ready; no-op if none is queued. */
    private static void flush() {
        String latest = PENDING_SNAPSHOT.get();
        if (latest != null && menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(latest));
        }
    }

    /**
     * Walks {@code snapshot.items[].iconKey} and asks {@link ItemIconCache} to
     * warm those entries.
     */
    private static void warmIconsFromSnapshot(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            // A root that is not an object, or has no items, warms nothing. A non-array items
            // throws, and the catch below swallows it.
            if (!root.isJsonObject()) return;
            JsonArray items = root.getAsJsonObject().getAsJsonArray("items");
            if (items == null) return;
            List<String> ids = new ArrayList<>(items.size());
            for (JsonElement el : items) {
                if (!el.isJsonObject()) continue;
                JsonElement iconKey = el.getAsJsonObject().get("iconKey");
                // JSON null and nested values are skipped. A numeric or boolean iconKey is passed
                // on in its string form.
                if (iconKey != null && iconKey.isJsonPrimitive()) {
                    ids.add(iconKey.getAsString());
                }
            }
            // An empty list makes warmAsync return at once.
            ItemIconCache.warmAsync(ids);
        } catch (Throwable ignored) {
            // Icon priming is an optimization — a malformed snapshot
            // shouldn't fail the open path.
        }
    }

    private static void pushError(ShopErrorPayload err) {
        if (menu == null || !menu.isReady()) return;
        // Map.of rejects null values, so the nullable fields are replaced with "".
        menu.send("error", java.util.Map.of(
                "requestId", err.requestId() == null ? "" : err.requestId(),
                "code", err.code(),
                "message", err.message() == null ? "" : err.message()));
    }

    /** Closes the menu and notifies the iframe that the shop was invalidated. */
    private static void handleInvalidate(ShopInvalidatePayload p) {
        if (menu == null) return;
        menu.unfocus(); // drop modal mode + release the cursor first.
        if (menu.isReady()) {
            // ts is this client's wall clock in milliseconds, taken when the invalidate is
            // handled.
            menu.send("shop:invalidated", java.util.Map.of(
                    "reason", p.reason() == null ? "" : p.reason(),
                    "actor", p.actorName() == null ? "" : p.actorName(),
                    "ts", System.currentTimeMillis()));
        }
    }

    private static void pushRegistry(String json) {
        if (menu == null || !menu.isReady()) return;
        menu.send("registry", parseJson(json));
    }

    /** Pushes the held-item response down as a {@code held-item} event. */
    private static void pushHeldItem(ShopHeldItemPayload p) {
        if (menu == null || !menu.isReady()) return;
        menu.send("held-item", java.util.Map.of(
                "requestId", p.requestId(),
                "itemId", p.itemId(),
                "displayName", p.displayName()));
    }

    /** Sends a {@link ShopActionPayload} with the given type/json/requestId. */
    public static void sendAction(String type, Object payload, String requestId) {
        // Nothing is sent while field_1724 is null, and the caller gets no sign that the action
        // was dropped.
        if (class_310.method_1551().field_1724 == null) return;
        // A null payload goes out as an empty string, not the JSON literal null.
        String json = payload == null ? "" : GSON.toJson(payload);
        ClientPlayNetworking.send(new ShopActionPayload(type, json, requestId));
    }

    /** Parses a JSON string for Nui.send, falling back to the raw string. */
    private static Object parseJson(String json) {
        try {
            // Gson turns objects into maps, arrays into lists and every number into a Double.
            // Malformed text falls back to the raw string.
            return GSON.fromJson(json, Object.class);
        } catch (Exception ignored) {
            return json;
        }
    }
}
