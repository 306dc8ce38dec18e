/*
 * Connects the client menu to the jobs services over Fabric networking. register() installs a
 * receiver for action payloads that moves each one onto the server thread, where handle parses its
 * JSON body, routes its type to a reward or quest claim, and then always sends a fresh snapshot.
 * openMenu asks the client to open the screen and sends the first snapshot; the client's
 * 'jobs:ready' action also just triggers a snapshot. Claim results are not reported directly; the
 * client sees them through the refreshed state.
 */
package com.synolin.jobs.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;
import com.synolin.network.JobsActionPayload;
import com.synolin.network.JobsOpenMenuPayload;
import com.synolin.network.JobsSnapshotPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Pont réseau du menu /jobs : ouvre l'écran, puis relaie chaque action du joueur (claims,
 * quêtes…) vers les services métier et renvoie un snapshot rafraîchi.
 */
public final class JobsUi {

    private JobsUi() {
    }

    public static void register() {
        // The receiver hands work to ctx.server().execute so player data and reward commands are
        // handled on the server thread, not the network thread.
        ServerPlayNetworking.registerGlobalReceiver(JobsActionPayload.ID,
                (JobsActionPayload payload, ServerPlayNetworking.Context ctx) ->
                        ctx.server().execute(() -> JobsUi.handle(ctx.player(), payload)));
    }

    /** Ouvre le menu /jobs chez le joueur et envoie le snapshot d'état. */
    public static void openMenu(class_3222 player) {
        // The open request is sent only if the client can receive that payload; the snapshot still
        // goes out under its own check.
        if (ServerPlayNetworking.canSend(player, JobsOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(player, new JobsOpenMenuPayload());
        }
        sendSnapshot(player);
    }

    public static void sendSnapshot(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, JobsSnapshotPayload.ID)) {
            ServerPlayNetworking.send(player, new JobsSnapshotPayload(JobsSnapshotBuilder.build(player)));
        }
    }

    private static void handle(class_3222 player, JobsActionPayload payload) {
        if (player == null) {
            return;
        }
        // Any RuntimeException from reading values or from a service is logged here, so the
        // snapshot below is still sent.
        try {
            JsonObject json = parse(payload.json());
            switch (payload.type()) {
                case "jobs:ready" -> {
                    // Rien à faire : le snapshot est renvoyé ci-dessous.
                }
                case "jobs:claim-reward" -> claimReward(player, json);
                case "jobs:claim-all" -> claimAll(player, json);
                case "jobs:claim-quest" -> claimQuest(player, json);
                default -> SynolinMod.LOGGER.warn("[PokéTopia][Jobs] Action menu inconnue : {}", payload.type());
            }
        } catch (RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Action menu '{}' a échoué : {}", payload.type(), e.toString());
        }
        sendSnapshot(player); // état rafraîchi après toute action
    }

    private static void claimReward(class_3222 player, JsonObject json) {
        String track = str(json, "job");
        // A missing level becomes -1 and is rejected below; a non-numeric value makes getAsInt
        // throw, which handle catches.
        int level = json.has("level") ? json.get("level").getAsInt() : -1;
        if (level < 0) {
            return;
        }
        // 'jobslevel' selects the global track; any other value is looked up as a job id, and an
        // unknown id is ignored.
        if ("jobslevel".equals(track)) {
            JobsModule.rewards().claimJobsLevel(player, level);
        } else {
            JobType.byId(track).ifPresent(job -> JobsModule.rewards().claimJob(player, job, level));
        }
    }

    private static void claimAll(class_3222 player, JsonObject json) {
        String track = str(json, "job");
        if ("jobslevel".equals(track)) {
            JobsModule.rewards().claimAllJobsLevel(player);
        } else {
            JobType.byId(track).ifPresent(job -> JobsModule.rewards().claimAllJob(player, job));
        }
    }

    private static void claimQuest(class_3222 player, JsonObject json) {
        JobType.byId(str(json, "job")).ifPresent(job -> JobsModule.quests().claimQuest(player, job));
    }

    private static JsonObject parse(String json) {
        if (json == null || json.isBlank()) {
            return new JsonObject();
        }
        try {
            // Text that is valid JSON but not an object makes getAsJsonObject throw; that and
            // malformed text both give an empty object, so later lookups find no keys.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject json, String key) {
        // A missing or JSON-null key gives an empty string, which is not 'jobslevel' and is then
        // looked up as a job id.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
