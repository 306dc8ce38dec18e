/*
 * Connects the dungeon lobby NUI menu to the server. Open, snapshot and error packets are handled
 * on the client thread, and each lobby page event in ACTIONS goes back as a
 * DungeonLobbyActionPayload with its own name as the type. When the page loads it sends
 * lobby:ready to the server, and flush replays the last snapshot kept in PENDING_SNAPSHOT, so a
 * snapshot received before load is still shown. A hide-request from the page unfocuses the menu.
 */
package com.synolin.client.dungeon;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DungeonLobbyActionPayload;
import com.synolin.network.DungeonLobbyErrorPayload;
import com.synolin.network.DungeonLobbyOpenMenuPayload;
import com.synolin.network.DungeonLobbySnapshotPayload;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Menu NUI du lobby donjon.
 */
@Environment(EnvType.CLIENT)
public final class DungeonLobbyClient {

    private static final String MENU_ID = "synolin:dungeon-lobby";
    private static final Gson GSON = new Gson();

    /**
     * Page event names are relayed unchanged as action types; this class also sends lobby:ready
     * itself when the page becomes ready.
     */
    private static final String[] ACTIONS = {
        "lobby:ready", "lobby:refresh", "lobby:create", "lobby:join", "lobby:accept",
        "lobby:leave", "lobby:disband", "lobby:close", "lobby:invite", "lobby:setpublic",
        "lobby:setmax", "lobby:setrarity", "lobby:setdungeon", "lobby:launch"
    };

    private static NuiMenu menu;
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();

    private DungeonLobbyClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DungeonLobbyOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(DungeonLobbyClient::openMenu));
        ClientPlayNetworking.registerGlobalReceiver(DungeonLobbySnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushSnapshot(p.json())));
        ClientPlayNetworking.registerGlobalReceiver(DungeonLobbyErrorPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushError(p)));

        menu = Nui.register(MENU_ID, "dungeon-lobby/index.html", false);
        for (String action : ACTIONS) {
            // Each handler captures its loop variable, so it sends exactly the event name it was
            // registered under.
            menu.on(action, data -> {
                sendAction(action, data, null);
                return null;
            });
        }
        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });

        menu.onReady(() -> {
            sendAction("lobby:ready", null, null);
            flush();
        });
    }

    private static void openMenu() {
        if (menu != null) menu.focus();
    }

    private static void pushSnapshot(String json) {
        PENDING_SNAPSHOT.set(json);
        if (menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(json));
        }
    }

    private static void flush() {
        String latest = PENDING_SNAPSHOT.get();
        if (latest != null && menu != null && menu.isReady()) {
            menu.send("snapshot", parseJson(latest));
        }
    }

    private static void pushError(DungeonLobbyErrorPayload p) {
        if (menu != null && menu.isReady()) {
            // Both fields fall back to empty strings because Map.of rejects null values.
            menu.send("error", Map.of(
                    "code", p.code() == null ? "" : p.code(),
                    "message", p.message() == null ? "" : p.message()));
        }
    }

    private static void sendAction(String type, Object data, String reqId) {
        // Null data is sent as a null JSON string, not as the text "null".
        String json = data == null ? null : GSON.toJson(data);
        ClientPlayNetworking.send(new DungeonLobbyActionPayload(type, json, reqId));
    }

    private static Object parseJson(String json) {
        return GSON.fromJson(json, Object.class);
    }
}
