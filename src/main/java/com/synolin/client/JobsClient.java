package com.synolin.client;

import com.google.gson.Gson;
import com.synolin.client.nui.Nui;
import com.synolin.client.nui.NuiMenu;
import com.synolin.network.JobsActionPayload;
import com.synolin.network.JobsOpenMenuPayload;
import com.synolin.network.JobsSnapshotPayload;

import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Menu Jobs, ouvert à la demande du serveur.
 *
 * <p>Architecture :
 * <ul>
 *   <li>Le serveur envoie un snapshot JSON du joueur via {@link JobsSnapshotPayload}.</li>
 *   <li>Le client le diffuse au JS via {@code jobs-snapshot}.</li>
 *   <li>Quand le menu est prêt, on envoie {@code jobs:ready} au serveur → on flush le dernier snapshot.</li>
 *   <li>Le JS envoie des actions : {@code claim-reward}, {@code claim-all}, {@code claim-quest},
 *       chacune relayée au serveur via {@link JobsActionPayload}.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class JobsClient {

    public static final String MENU_ID = "synolin:jobs";
    private static final Gson GSON = new Gson();
    private static final String[] ACTION_TYPES = {
        "jobs:ready",
        "jobs:claim-reward",
        "jobs:claim-all",
        "jobs:claim-quest"
    };

    /**
     * Only the latest snapshot is kept, so it can be re-sent whenever the menu opens or becomes
     * ready.
     */
    private static final AtomicReference<String> PENDING_SNAPSHOT = new AtomicReference<>();
    private static NuiMenu menu;

    private JobsClient() {}

    public static void register() {
        // Réception des payloads serveur.
        ClientPlayNetworking.registerGlobalReceiver(JobsOpenMenuPayload.ID,
            (payload, ctx) -> ctx.client().execute(JobsClient::openMenu));

        ClientPlayNetworking.registerGlobalReceiver(JobsSnapshotPayload.ID,
            (payload, ctx) -> ctx.client().execute(() -> pushSnapshot(payload.json())));

        menu = Nui.register(MENU_ID, "jobs/index.html", false);

        // "jobs:ready" is also listed here, so the page can send it on its own as well as through
        // onReady.
        for (String action : ACTION_TYPES) {
            menu.on(action, data -> {
                sendAction(action, data);
                // Only the claim actions play the sound. It plays even if sendAction dropped the
                // action because there was no player.
                if (action.startsWith("jobs:claim")) JobSounds.claim();
                return null;
            });
        }
        menu.on("hide-request", data -> { menu.unfocus(); return null; });
        // A snapshot may arrive before the page has loaded. Flushing on ready delivers that cached
        // copy.
        menu.onReady(() -> {
            sendAction("jobs:ready", null);
            flush();
        });
    }

    private static void openMenu() {
        if (menu == null) return;
        menu.focus();
        flush();
    }

    private static void pushSnapshot(String json) {
        PENDING_SNAPSHOT.set(json);
        // If the menu is not ready, the snapshot is only cached, and flush delivers it later.
        if (menu != null && menu.isReady()) {
            menu.send("jobs-snapshot", parseJson(json));
        }
    }

    private static void flush() {
        String latest = PENDING_SNAPSHOT.get();
        if (latest != null && menu != null && menu.isReady()) {
            menu.send("jobs-snapshot", parseJson(latest));
        }
    }

    private static void sendAction(String type, Object payload) {
        // Actions are dropped, not queued, while field_1724 is null.
        if (class_310.method_1551().field_1724 == null) return;
        // A null payload is sent as an empty string, never as the JSON text "null".
        String json = payload == null ? "" : GSON.toJson(payload);
        ClientPlayNetworking.send(new JobsActionPayload(type, json, ""));
    }

    private static Object parseJson(String json) {
        try {
            return GSON.fromJson(json, Object.class);
        } catch (Exception e) {
            // Invalid JSON is passed to the page as the raw string, so the page still receives
            // something.
            return json;
        }
    }
}
