/*
 * Connects the dungeon creation NUI menu to the server. Receivers move open, snapshot and error
 * packets onto the client thread. The page's dungeon:save event goes back as a
 * DungeonConfigActionPayload, and hide-request unfocuses the menu. The newest snapshot is held in
 * PENDING and replayed by flush once the page reports ready, so data sent before load still
 * reaches it. No ready action is sent to the server when the page loads.
 */
package com.synolin.client.dungeon;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DungeonConfigActionPayload;
import com.synolin.network.DungeonConfigErrorPayload;
import com.synolin.network.DungeonConfigOpenMenuPayload;
import com.synolin.network.DungeonConfigSnapshotPayload;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Écran "Créer un donjon" (menu NUI).
 */
@Environment(EnvType.CLIENT)
public final class DungeonCreateClient {

    private static final String MENU_ID = "synolin:dungeon-create";
    private static final Gson GSON = new Gson();

    private static NuiMenu menu;
    /**
     * Holds only the latest snapshot text, and each push overwrites it.
     */
    private static final AtomicReference<String> PENDING = new AtomicReference<>();

    private DungeonCreateClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DungeonConfigOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(DungeonCreateClient::openMenu));
        ClientPlayNetworking.registerGlobalReceiver(DungeonConfigSnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> push(p.json())));
        ClientPlayNetworking.registerGlobalReceiver(DungeonConfigErrorPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushError(p)));

        menu = Nui.register(MENU_ID, "dungeon-create/index.html", false);

        menu.on("dungeon:save", data -> {
            sendAction("dungeon:save", data, null);
            return null;
        });
        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });

        menu.onReady(DungeonCreateClient::flush);
    }

    private static void openMenu() {
        if (menu != null) menu.focus();
    }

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

    private static void pushError(DungeonConfigErrorPayload p) {
        if (menu != null && menu.isReady()) {
            // Map.of rejects null values, so a null message is sent as an empty string.
            menu.send("error", Map.of("message", p.message() == null ? "" : p.message()));
        }
    }

    private static void sendAction(String type, Object data, String reqId) {
        // A null data object goes out as a null JSON field, and request ids from this class are
        // always null.
        ClientPlayNetworking.send(new DungeonConfigActionPayload(
                type, data == null ? null : GSON.toJson(data), reqId));
    }

    private static Object parseJson(String json) {
        // Gson turns the snapshot into generic maps, lists and values, and malformed text throws
        // out of this call.
        return GSON.fromJson(json, Object.class);
    }
}
