/*
 * Bridges the dungeon room NUI menu and the server. register wires three incoming payload
 * receivers, each of which hands its work to the client thread through execute. It also forwards
 * five menu actions back out as DungeonRoomActionPayloads. Snapshots are kept in PENDING so that
 * flush can replay the latest one when the menu reports ready, while an error is dropped if the
 * menu is not ready yet.
 */
package com.synolin.client.dungeon;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DungeonRoomActionPayload;
import com.synolin.network.DungeonRoomErrorPayload;
import com.synolin.network.DungeonRoomOpenMenuPayload;
import com.synolin.network.DungeonRoomSnapshotPayload;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client wiring for the dungeon room builder: opens the NUI menu, relays the
 * server's snapshots and errors to it, and forwards menu actions back.
 */
@Environment(EnvType.CLIENT)
public final class DungeonRoomClient {
    private static final String MENU_ID = "synolin:dungeon-room";
    private static final Gson GSON = new Gson();
    /**
     * Each name is both the menu event listened for and the type string sent to the server, so
     * adding an action here wires both directions on the client.
     */
    private static final String[] ACTIONS = {
            "room:ready", "room:refresh", "room:capture", "room:delete", "room:setdungeon"
    };

    private static NuiMenu menu;
    /**
     * Holds only the most recent snapshot JSON and is never cleared, so every ready event replays
     * whatever arrived last.
     */
    private static final AtomicReference<String> PENDING = new AtomicReference<>();

    private DungeonRoomClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DungeonRoomOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(DungeonRoomClient::openMenu));
        ClientPlayNetworking.registerGlobalReceiver(DungeonRoomSnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> push(p.json())));
        ClientPlayNetworking.registerGlobalReceiver(DungeonRoomErrorPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushError(p)));

        // The receivers above null-check menu, so a payload handled before this assignment is
        // ignored, except that push still records the snapshot.
        menu = Nui.register(MENU_ID, "dungeon-room/index.html", false);

        for (String action : ACTIONS) {
            // The lambda captures the loop variable, so each handler sends its own action name.
            menu.on(action, data -> {
                sendAction(action, data);
                return null;
            });
        }

        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });

        // Replays the stored snapshot once the page loads, because push skips sending while the
        // menu is not ready.
        menu.onReady(DungeonRoomClient::flush);
    }

    private static void openMenu() {
        if (menu != null) menu.focus();
    }

    /**
     * Stores first, then sends only if ready; a snapshot that arrives before the page loads waits
     * in PENDING for flush.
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

    /**
     * Errors are not buffered, so one that arrives before the menu is ready is lost; a null
     * message becomes an empty string because Map.of rejects null values.
     */
    private static void pushError(DungeonRoomErrorPayload p) {
        if (menu != null && menu.isReady()) {
            menu.send("error", Map.of("message", p.message() == null ? "" : p.message()));
        }
    }

    /**
     * Re-serialises the menu data to a JSON string with Gson; null data stays null rather than
     * becoming the text "null", and the third argument is always null here.
     */
    private static void sendAction(String type, Object data) {
        ClientPlayNetworking.send(new DungeonRoomActionPayload(
                type, data == null ? null : GSON.toJson(data), null));
    }

    /**
     * Parses into Gson's generic maps, lists, strings, doubles and booleans, so the menu receives
     * a plain object tree.
     */
    private static Object parseJson(String json) {
        return GSON.fromJson(json, Object.class);
    }
}
