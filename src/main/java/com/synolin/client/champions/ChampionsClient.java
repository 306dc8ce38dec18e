/*
 * Bridges the Champions NUI menu and the server. Network receivers hand open, snapshot and error
 * messages to the client thread, where they focus the menu or forward data to the page, and page
 * events go back to the server as ChampionActionPayload. The menu is only created when the mcef
 * mod is loaded; otherwise the receivers still run but every menu call is skipped. The latest
 * snapshot is kept in PENDING_SNAPSHOT and resent by flush when the page becomes ready or the menu
 * opens, so a snapshot that arrives before the page loads is not lost.
 */
package com.synolin.client.champions;

import com.google.gson.Gson;
import com.synolin.champions.ChampionsProtocol;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.ChampionActionPayload;
import com.synolin.network.ChampionErrorPayload;
import com.synolin.network.ChampionOpenMenuPayload;
import com.synolin.network.ChampionSnapshotPayload;

import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Front client de la mini-app Champions (menu NUI).
 */
@Environment(EnvType.CLIENT)
public final class ChampionsClient {
    public static final String MENU_ID = "synolin:champions";
    private static final Gson GSON = new Gson();

    /**
     * Each of these page event names is relayed to the server unchanged as the action type.
     */
    private static final String[] ACTION_TYPES = {
            "champions:ready", "champions:snapshot", "champions:challenge", "champions:title",
            "champions:accept", "champions:queue-leave", "champions:open", "champions:close",
            "champions:ban", "champions:unban", "champions:tp", "champions:buy"
    };

    private static NuiMenu menu;
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();

    private ChampionsClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ChampionOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(ChampionsClient::openMenu));
        ClientPlayNetworking.registerGlobalReceiver(ChampionSnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushSnapshot(p.json())));
        ClientPlayNetworking.registerGlobalReceiver(ChampionErrorPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> onError(p.message())));

        // Receivers are registered before this check, so server packets are still consumed without
        // mcef while menu stays null.
        if (!FabricLoader.getInstance().isModLoaded("mcef")) {
            return;
        }

        menu = Nui.register(MENU_ID, "champions/index.html", false);

        for (String action : ACTION_TYPES) {
            // The lambda captures its own action string, so each handler sends the type it was
            // registered for.
            menu.on(action, data -> {
                sendAction(action, data);
                return null;
            });
        }
        menu.on("hide-request", data -> {
            menu.unfocus();
            return null;
        });

        // On page load the server is told the menu is ready, and any snapshot already received is
        // pushed.
        menu.onReady(() -> {
            sendAction("champions:ready", null);
            flush();
        });
    }

    private static void openMenu() {
        if (menu == null) {
            return;
        }
        menu.focus();
        flush();
    }

    private static void pushSnapshot(String json) {
        PENDING_SNAPSHOT.set(json);
        if (menu != null && menu.isReady()) {
            menu.send("champions-snapshot", parseJson(json));
        }
    }

    private static void flush() {
        String latest = PENDING_SNAPSHOT.get();
        if (latest != null && menu != null && menu.isReady()) {
            menu.send("champions-snapshot", parseJson(latest));
        }
    }

    private static void onError(String message) {
        if (menu != null && menu.isReady()) {
            menu.send("champions-error", message);
        }
    }

    private static void sendAction(String type, Object payload) {
        // Actions are dropped without sending while field_1724 of the client instance is null.
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        // A null payload goes out as an empty string, not null.
        String json = payload == null ? "" : GSON.toJson(payload);
        ClientPlayNetworking.send(new ChampionActionPayload(ChampionsProtocol.VERSION, type, json));
    }

    /**
     * Gson parses into generic maps, lists, strings, doubles and booleans; if parsing throws, the
     * raw text is forwarded to the page instead.
     */
    private static Object parseJson(String json) {
        try {
            return GSON.fromJson(json, Object.class);
        } catch (Exception e) {
            return json;
        }
    }
}
