package com.synolin.client;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.GradeActionPayload;
import com.synolin.network.GradeOpenMenuPayload;
import com.synolin.network.GradeSnapshotPayload;

import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Gestion cliente du menu de grades (style NUI). Enregistre la callback d'ouverture, les
 * réceptions de snapshot serveur et les actions envoyées par le site (ready, rankup).
 */
@Environment(EnvType.CLIENT)
public final class GradeClient {

    public static final String MENU_ID = "synolin:grade";

    private static final Gson GSON = new Gson();

    /** Types d'actions NUI que le site peut déclencher. */
    private static final String[] ACTION_TYPES = {"grade:ready", "grade:rankup"};

    /** Dernier snapshot reçu, renvoyé à l'ouverture du menu et au handshake. */
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();

    private static NuiMenu menu;

    private GradeClient() {}

    /** Enregistre les composants clients. */
    public static void register() {
        // Serveur demande d'ouvrir le menu.
        ClientPlayNetworking.registerGlobalReceiver(GradeOpenMenuPayload.ID,
                (p, ctx) -> ctx.client().execute(GradeClient::openMenu));
        // Serveur envoie un snapshot JSON.
        ClientPlayNetworking.registerGlobalReceiver(GradeSnapshotPayload.ID,
                (p, ctx) -> ctx.client().execute(() -> pushSnapshot(p.json())));

        // Shim NUI.
        menu = Nui.register(MENU_ID, "grade/index.html", false);

        // Actions →  transite vers le serveur via GradeActionPayload.
        for (String action : ACTION_TYPES) {
            // Each lambda captures its own action string. The handler must return a value, hence
            // null.
            menu.on(action, data -> {
                sendAction(action, data);
                return null;
            });
        }

        // Fermeture du site → libère le curseur.
        menu.on("hide-request", data -> {
            // Closing only releases focus. The cached snapshot stays for the next opening.
            menu.unfocus();
            return null;
        });

        // Handshake ready → envoie l'action initiale + flush du snapshot.
        menu.onReady(() -> {
            // Sent with a null payload, so the server receives an empty JSON string.
            sendAction("grade:ready", null);
            // Snapshots received before the page was ready were only cached; this replays the
            // latest one.
            flush();
        });
    }

    private static void openMenu() {
        // menu stays null until register() has run.
        if (menu == null) return;
        menu.focus();
        flush();
    }

    private static void pushSnapshot(String json) {
        // Always caches the newest snapshot, even when the page isn't ready, so opening the menu
        // or the ready handshake can replay it. Only the latest one is kept.
        PENDING_SNAPSHOT.set(json);
        if (menu != null && menu.isReady()) menu.send("grade-snapshot", parseJson(json));
    }

    private static void flush() {
        String latest = PENDING_SNAPSHOT.get();
        if (latest != null && menu != null && menu.isReady())
            menu.send("grade-snapshot", parseJson(latest));
    }

    private static void sendAction(String type, Object payload) {
        class_310 mc = class_310.method_1551();
        // Without a player there is no connection, so the action is dropped.
        if (mc.field_1724 == null) return;
        // A null payload goes out as "" rather than "null".
        String json = payload == null ? "" : GSON.toJson(payload);
        ClientPlayNetworking.send(new GradeActionPayload(type, json));
    }

    private static Object parseJson(String json) {
        // Unparsable JSON is forwarded as the raw string instead of being dropped.
        try { return GSON.fromJson(json, Object.class); }
        catch (Exception e) { return json; }
    }
}
