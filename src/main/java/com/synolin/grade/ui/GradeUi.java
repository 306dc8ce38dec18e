/*
 * Connects the grade menu's network payloads to the grade service. register installs a receiver
 * that hands each action to the server thread, where handle dispatches on the action type. Every
 * action, including unknown or failing ones, is answered with a fresh snapshot, so the client
 * always redraws from server state. openMenu and sendSnapshot send only when the client can
 * receive that payload type.
 */
package com.synolin.grade.ui;

import com.synolin.SynolinMod;
import com.synolin.grade.GradeModule;
import com.synolin.grade.config.GradeDef;
import com.synolin.grade.config.GradeMessages;
import com.synolin.grade.service.GradeService;
import com.synolin.network.GradeActionPayload;
import com.synolin.network.GradeOpenMenuPayload;
import com.synolin.network.GradeSnapshotPayload;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Glue r\u00e9seau entre le menu et le serveur : envoie les snapshots JSON
 * et ex\u00e9cute les actions re\u00e7ues du client.
 */
public final class GradeUi {

    private GradeUi() {}

    public static void register() {
        // The receiver does no work itself; server().execute runs handle on the server thread,
        // where player and grade state are read and changed.
        ServerPlayNetworking.registerGlobalReceiver(GradeActionPayload.ID,
                (payload, ctx) -> ctx.server().execute(() -> handle(ctx.player(), payload)));
    }

    /** Ouvre le menu c\u00f4t\u00e9 client (si support\u00e9) puis pousse un snapshot frais. */
    public static void openMenu(class_3222 player) {
        // The open request is skipped for clients without this channel, but the snapshot below is
        // still attempted under its own check.
        if (ServerPlayNetworking.canSend(player, GradeOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(player, new GradeOpenMenuPayload());
        }
        sendSnapshot(player);
    }

    /** Recalcule et envoie l'\u00e9tat du joueur (grade, progression, statuts). */
    public static void sendSnapshot(class_3222 player) {
        // The JSON is built only when the client can receive it, so unsupported clients cost
        // nothing.
        if (ServerPlayNetworking.canSend(player, GradeSnapshotPayload.ID)) {
            ServerPlayNetworking.send(player,
                    new GradeSnapshotPayload(GradeSnapshotBuilder.build(player)));
        }
    }

    private static void handle(class_3222 player, GradeActionPayload payload) {
        if (player == null) return;
        try {
            switch (payload.type()) {
                // "grade:ready" has no action of its own; its reply is the snapshot sent at the
                // end.
                case "grade:ready" -> { /* rien : le snapshot est renvoy\u00e9 ci-dessous */ }
                case "grade:rankup" -> rankUp(player);
                default -> SynolinMod.LOGGER.warn(
                        "[Pok\u00e9Topia][Grade] Action menu inconnue : {}", payload.type());
            }
        } catch (RuntimeException e) {
            SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Action menu '{}' a \u00e9chou\u00e9 : {}",
                    payload.type(), e.toString());
        }
        sendSnapshot(player);
    }

    private static void rankUp(class_3222 player) {
        GradeService service = GradeModule.service();
        // The target is read before rankUp, because after a success nextGrade would point one
        // grade higher, while the messages must name the grade just reached.
        GradeDef target = service.nextGrade(player).orElse(null);
        GradeService.RankUpResult result = service.rankUp(player);
        GradeMessages messages = GradeModule.config().messages();

        // Each result maps to a message key; ALREADY_MAX and NO_GRADES share "rankup_max".
        switch (result) {
            case SUCCESS -> {
                Map<String, String> ph = service.rankupPlaceholders(player, target);
                player.method_7353(class_2561.method_43470(messages.get("rankup_success", ph)), false);
                // The server-wide broadcast is sent only when the setting is on and the player
                // still has a server.
                if (GradeModule.config().settings().broadcastRankups()
                        && player.method_5682() != null) {
                    class_2561 broadcast = class_2561.method_43470(messages.get("rankup_broadcast", ph));
                    player.method_5682()
                            .method_3760().method_43514(broadcast, false);
                }
            }
            // These messages take no placeholders, so an empty map is passed.
            case REQUIREMENTS_NOT_MET -> player.method_7353(class_2561.method_43470(
                    messages.get("rankup_requirements", Map.of())), false);
            case ALREADY_MAX, NO_GRADES -> player.method_7353(class_2561.method_43470(
                    messages.get("rankup_max", Map.of())), false);
            case BUSY -> player.method_7353(class_2561.method_43470(
                    messages.get("rankup_busy", Map.of())), false);
        }
    }
}
