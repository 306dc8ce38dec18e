/*
 * Connects the dungeon shop NUI menu to the server. The receivers for the open, snapshot and error
 * payloads each hand their work to the client thread. The menu's single shop:buy event goes back
 * out as a DungeonShopActionPayload. The newest snapshot JSON is held in PENDING and resent by
 * flush on the menu's ready event, whereas an error message is sent only to a menu that is already
 * ready.
 */
package com.synolin.client.dungeon;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DungeonShopActionPayload;
import com.synolin.network.DungeonShopErrorPayload;
import com.synolin.network.DungeonShopOpenMenuPayload;
import com.synolin.network.DungeonShopSnapshotPayload;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client wiring for the dungeon shop: renders the NUI menu, handles the server's
 * open/snapshot/error messages, and forwards buy actions back.
 */
@Environment(EnvType.CLIENT)
public final class DungeonShopClient {
    private static final String MENU_ID = "synolin:dungeon-shop";
    private static final Gson GSON = new Gson();

    private static NuiMenu menu;
    /**
     * Overwritten by each snapshot and never cleared, so a reloaded page always receives the last
     * known shop state.
     */
    private static final AtomicReference<String> PENDING = new AtomicReference<>();

    private DungeonShopClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DungeonShopOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(DungeonShopClient::openMenu));
        ClientPlayNetworking.registerGlobalReceiver(DungeonShopSnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> push(p.json())));
        ClientPlayNetworking.registerGlobalReceiver(DungeonShopErrorPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushError(p)));

        // Until this runs, openMenu and pushError do nothing because menu is null, though push
        // still records the snapshot.
        menu = Nui.register(MENU_ID, "dungeon-shop/index.html", false);

        menu.on("shop:buy", data -> {
            sendAction("shop:buy", data);
            return null;
        });

        // Handled locally, so no payload goes to the server.
        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });

        menu.onReady(DungeonShopClient::flush);
    }

    private static void openMenu() {
        if (menu != null) menu.focus();
    }

    /**
     * A snapshot delivered before the page is ready is only stored, and flush sends it later.
     */
    private static void push(String json) {
        PENDING.set(json);
        if (menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(json));
        }
    }

    private static void flush() {
        String latest = PENDING.get();
        if (latest != null && menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(latest));
        }
    }

    private static void pushError(DungeonShopErrorPayload p) {
        if (menu != null && menu.isReady()) {
            // A null message becomes "" because Map.of throws on null values.
            menu.send("error", Map.of("message", p.message() == null ? "" : p.message()));
        }
    }

    private static void sendAction(String type, Object data) {
        // The buy data is turned back into a JSON string; null data is passed as null, not as the
        // text "null".
        ClientPlayNetworking.send(new DungeonShopActionPayload(
                type, data == null ? null : GSON.toJson(data), null));
    }

    private static Object parseJson(String json) {
        return GSON.fromJson(json, Object.class);
    }
}
