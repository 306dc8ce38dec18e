package com.synolin.client.faction;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DropAnnouncePayload;
import com.synolin.network.FactionActionPayload;
import com.synolin.network.FactionErrorPayload;
import com.synolin.network.FactionOpenMenuPayload;
import com.synolin.network.FactionSnapshotPayload;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client-side faction NUI orchestration. Registers the menu with
 * {@link Nui}, relays the {@code action:*} events to the server, and
 * streams {@link FactionSnapshotPayload} updates to the menu.
 */
@Environment(EnvType.CLIENT)
public final class FactionClient {

    public static final String MENU_ID = "synolin:faction";

    private static final Gson GSON = new Gson();
    /**
     * Holds the latest snapshot JSON even after it is sent, so opening the menu or a late ready
     * replays it. Only the newest one is kept.
     */
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();
    /**
     * Assigned in register(). Before that it is null, which every caller below checks.
     */
    private static NuiMenu menu;

    /** Action types the client forwards to the server. */
    private static final String[] ACTION_TYPES = {
        "action:create",
        "action:invite",
        "action:acceptInvite",
        "action:denyInvite",
        "action:cancelInvite",
        "action:kick",
        "action:leave",
        "action:setRank",
        "action:promote",
        "action:demote",
        "action:editGuild",
        "action:upsertRank",
        "action:deleteRank",
        "action:reorderRanks",
        "action:transfer",
        "action:disband",
        "action:auditPage",
        "action:claimBuy",
        "action:claimChunk",
        "action:unclaimChunk",
        "action:bankDeposit",
        "action:bankWithdraw",
    };

    private FactionClient() {}

    /**
     * Registers the network receivers and the menu, and wires all
     * action:* events to the server.
     */
    public static void register() {
        // Server -> client: open / snapshot / error.
        ClientPlayNetworking.registerGlobalReceiver(
            FactionOpenMenuPayload.ID, (payload, ctx) -> {
                ctx.client().execute(FactionClient::openMenu);
            });
        ClientPlayNetworking.registerGlobalReceiver(
            FactionSnapshotPayload.ID, (payload, ctx) -> {
                ctx.client().execute(() -> pushSnapshot(payload.json()));
            });
        ClientPlayNetworking.registerGlobalReceiver(
            FactionErrorPayload.ID, (payload, ctx) -> {
                ctx.client().execute(() -> pushError(payload));
            });

        // Register the menu and wire action:* relays.
        menu = Nui.register(MENU_ID, "faction/index.html", true);
        // One listener per type. The menu data is serialized to JSON and sent without a request
        // id.
        for (String action : ACTION_TYPES) {
            menu.on(action, data -> {
                sendAction(action, data, null);
                return null;
            });
        }
        // Both hide-request and close only release the menu focus.
        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });
        menu.on("close", data -> {
            menu.unfocus();
            return null;
        });

        // Once the menu is ready: announce ready and flush any pending snapshot.
        menu.onReady(() -> {
            // ready carries no data and is sent with an empty body by sendAction.
            sendAction("ready", null, null);
            flush();
        });
    }

    private static void openMenu() {
        if (menu == null) return;
        menu.focus();
        // Re-sends the cached snapshot on every open, even if the menu already received it.
        flush();
    }

    private static void pushSnapshot(String json) {
        // Stored before the ready check so a snapshot that arrives before the page loads is not
        // lost. flush sends it later.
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

    /**
     * Push a chunk-enter event to the NUI as {@code chunk-announce}.
     * Dropped if the menu is not ready.
     */
    public static void announceChunk(String factionId, String name, String tag) {
        if (menu == null || !menu.isReady()) {
            return;
        }
        // Map.of rejects null values, hence the empty-string defaults. neutral is true for both a
        // null and an empty id.
        menu.send("chunk-announce", Map.of(
            "factionId", factionId == null ? "" : factionId,
            "name", name == null ? "" : name,
            "tag", tag == null ? "" : tag,
            "neutral", factionId == null || factionId.isEmpty(),
            "ts", System.currentTimeMillis()
        ));
    }

    /**
     * Push a pokemon-drop event to the NUI as {@code drop-announce}.
     * Dropped if the menu is not ready.
     */
    public static void announceDrop(DropAnnouncePayload p) {
        if (menu == null || !menu.isReady()) {
            return;
        }
        // Uses the same null defaults as announceChunk; missing rewards become an empty list.
        menu.send("drop-announce", Map.of(
            "pokemonName",  p.pokemonName() == null ? "" : p.pokemonName(),
            "rewards",      p.rewards() == null ? List.of() : p.rewards(),
            "ts",           System.currentTimeMillis()
        ));
    }

    private static void pushError(FactionErrorPayload err) {
        if (menu == null || !menu.isReady()) {
            return;
        }
        menu.send("error", Map.of(
            "requestId", err.requestId() == null ? "" : err.requestId(),
            "code", err.code(),
            "message", err.message() == null ? "" : err.message()
        ));
    }

    /**
     * Send an action:* payload to the server. Used by the menu's action
     * listeners; does nothing without a local player.
     */
    public static void sendAction(String type, Object payload, String requestId) {
        // Actions fired from the menu outside a world are dropped, not sent.
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        // A null payload goes out as an empty string, not the text "null".
        String json = payload == null ? "" : GSON.toJson(payload);
        ClientPlayNetworking.send(new FactionActionPayload(type, json, requestId));
    }

    private static Object parseJson(String json) {
        try {
            // Input that is not valid JSON is passed to the menu as the raw string.
            return GSON.fromJson(json, Object.class);
        } catch (Exception e) {
            return json;
        }
    }
}
