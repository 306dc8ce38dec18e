/*
 * Forwards dungeon HUD snapshots from the server to the dungeon-hud NUI page. Each packet is
 * stored on the client thread as the latest snapshot and sent at once if the page is ready. flush
 * replays the stored snapshot when the page finishes loading. Nothing is sent back to the server,
 * and the menu is never focused from here.
 */
package com.synolin.client.dungeon;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.DungeonHudPayload;

import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * HUD donjon : transmet les snapshots recus du serveur a la NUI.
 */
@Environment(EnvType.CLIENT)
public final class DungeonHudClient {

    private static final String MENU_ID = "synolin:dungeon-hud";
    private static final Gson GSON = new Gson();

    private static NuiMenu menu;
    /**
     * Only the newest snapshot is kept, so older ones are overwritten before the page can see
     * them.
     */
    private static final AtomicReference<String> PENDING = new AtomicReference<>();

    private DungeonHudClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> push(p.json())));
        menu = Nui.register(MENU_ID, "dungeon-hud/index.html", true);
        menu.onReady(DungeonHudClient::flush);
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

    private static Object parseJson(String json) {
        return GSON.fromJson(json, Object.class);
    }
}
