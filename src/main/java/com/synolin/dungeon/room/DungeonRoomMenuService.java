/*
 * Serves the server side of the dungeon room menu. openMenu asks the client to show the screen and
 * then sends a snapshot. handle dispatches each screen action by its type string to capture, to
 * RoomStore deletion or to dungeon reassignment, then sends a fresh snapshot. Capture validates
 * the id, room type, dungeon and the player's two SelectionManager corners, hands the box to
 * RoomCapture and persists the result with RoomStore.save. Failures go back as error payloads
 * tagged with the request id, and each snapshot is rebuilt from the selection, room types,
 * configured dungeons and stored rooms.
 */
package com.synolin.dungeon.room;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.SynolinMod;
import com.synolin.dungeon.config.DungeonConfigStore;
import com.synolin.dungeon.tool.SelectionManager;
import com.synolin.network.DungeonRoomErrorPayload;
import com.synolin.network.DungeonRoomSnapshotPayload;
import com.synolin.network.SynolinNetworking;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Gestion serveur du menu de salles de donjon. Reçoit les actions de l'écran,
 * agit (capture/suppression/changement de donjon) puis renvoie un instantané à jour.
 */
public final class DungeonRoomMenuService {

    private DungeonRoomMenuService() {
    }

    /** Demande au client d'ouvrir l'écran puis envoie l'instantané. */
    public static void openMenu(class_3222 player) {
        // The open request goes out first, followed by the snapshot carrying the lists the screen
        // displays.
        SynolinNetworking.sendDungeonRoomOpenMenu(player);
        pushSnapshot(player);
    }

    /** Traite une action du menu. Pousse un instantané à jour après chaque action connue. */
    public static void handle(class_3222 player, String type, JsonObject body, String reqId) {
        try {
            // Each known type falls through to the snapshot push below; ready and refresh do
            // nothing else, so they only resend the current state.
            switch (type) {
                case "room:capture" -> capture(player, body, reqId);
                case "room:delete" -> RoomStore.delete(str(body, "id"));
                case "room:setdungeon" -> RoomStore.reassign(str(body, "id"), normDungeon(str(body, "dungeon")));
                case "room:ready", "room:refresh" -> { /* juste un rafraîchissement */ }
                default -> {
                    // Unknown types return here, so they get neither an error payload nor a
                    // snapshot.
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception from an action is logged and reported, including RoomStore
            // IOExceptions. The snapshot is still pushed afterwards, so the screen shows whatever
            // state was reached.
            SynolinMod.LOGGER.error("[PokéTopia] Erreur menu salle ({})", type, e);
            sendError(player, reqId, "Erreur : " + e.getMessage());
        }
        // Reached after a successful action, after one of capture's own validation errors, and
        // after a caught exception.
        pushSnapshot(player);
    }

    /** Capture la sélection du joueur comme nouvelle salle. */
    private static void capture(class_3222 player, JsonObject body, String reqId) throws Exception {
        // The id is trimmed before both the blank check and the file name RoomStore derives from
        // it.
        String id = str(body, "id").trim();
        RoomType roomType = RoomType.fromString(str(body, "type"));
        // A blank, "global" or "null" dungeon becomes null here and skips the existence check
        // below, producing a universal room.
        String dungeon = normDungeon(str(body, "dungeon"));

        if (id.isBlank()) {
            sendError(player, reqId, "Donne un identifiant à la salle.");
            return;
        }
        if (roomType == null) {
            sendError(player, reqId, "Type de salle invalide.");
            return;
        }
        // Si un donjon est choisi, il doit exister.
        if (dungeon != null && DungeonConfigStore.get(dungeon) == null) {
            sendError(player, reqId, "Donjon inconnu : " + dungeon);
            return;
        }
        // Checked after the form fields, so an invalid id, type or dungeon is reported even when
        // the player has no selection.
        if (!SelectionManager.hasBoth(player.method_5667())) {
            sendError(player, reqId, "Sélection incomplète — pose les 2 coins avec la baguette.");
            return;
        }

        class_2338 first = SelectionManager.pos1(player.method_5667());
        class_2338 second = SelectionManager.pos2(player.method_5667());
        // RoomCapture takes the min and max per axis, so the two corners may be any pair of
        // opposite corners.
        RoomTemplate room = RoomCapture.capture(player.method_51469(), first, second, id, roomType, dungeon);
        // An existing id is replaced both in the store's map and in its file.
        RoomStore.save(room);
    }

    /** Envoie la liste des salles + état de la sélection du joueur. */
    private static void pushSnapshot(class_3222 player) {
        JsonObject root = new JsonObject();

        boolean hasSel = SelectionManager.hasBoth(player.method_5667());
        root.addProperty("hasSelection", hasSel);
        if (hasSel) {
            class_2338 first = SelectionManager.pos1(player.method_5667());
            class_2338 second = SelectionManager.pos2(player.method_5667());
            JsonObject sel = new JsonObject();
            // Sizes count blocks inclusively, as RoomCapture does: corners at x 10 and x 14 give
            // sizeX 5, and equal x gives 1.
            sel.addProperty("sizeX", Math.abs(first.method_10263() - second.method_10263()) + 1);
            sel.addProperty("sizeY", Math.abs(first.method_10264() - second.method_10264()) + 1);
            sel.addProperty("sizeZ", Math.abs(first.method_10260() - second.method_10260()) + 1);
            root.add("selection", sel);
        }

        JsonArray types = new JsonArray();
        for (RoomType t : RoomType.values()) {
            // Enum names are sent, the same spelling RoomStore writes into room files.
            types.add(t.name());
        }
        root.add("types", types);

        // Donjons disponibles pour lier une salle (sélecteur du formulaire).
        JsonArray dungeons = new JsonArray();
        for (String slug : DungeonConfigStore.all().keySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("slug", slug);
            d.addProperty("name", DungeonConfigStore.nameOf(slug));
            dungeons.add(d);
        }
        root.add("dungeons", dungeons);

        JsonArray rooms = new JsonArray();
        for (RoomTemplate r : RoomStore.all()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id());
            // A null type, which a room loaded from disk can carry, is sent as "?" instead of
            // failing on name().
            o.addProperty("type", r.type() == null ? "?" : r.type().name());
            o.addProperty("dungeon", r.dungeon());   // null = universelle
            // Only the counts of sockets and markers are sent, not their positions.
            o.addProperty("sockets", r.sockets().size());
            o.addProperty("markers", r.markers().size());
            rooms.add(o);
        }
        root.add("rooms", rooms);

        SynolinNetworking.sendDungeonRoomSnapshot(player, new DungeonRoomSnapshotPayload(root.toString()));
    }

    private static void sendError(class_3222 player, String reqId, String message) {
        // Echoes the caller's request id together with the fixed code "room_error".
        SynolinNetworking.sendDungeonRoomError(player, new DungeonRoomErrorPayload(reqId, "room_error", message));
    }

    private static String str(JsonObject o, String k) {
        // Gives an empty string for a null body, a missing key or a JSON null, so callers never
        // receive null. A non-primitive value makes getAsString throw, which handle catches.
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    /** Nom de donjon normalisé : "GLOBAL", vide ou "null" → null (= salle universelle). */
    private static String normDungeon(String s) {
        if (s == null) return null;
        String n = s.trim().toLowerCase(Locale.ROOT);
        if (n.isEmpty() || n.equals("global") || n.equals("null")) return null;
        // Only the comparison uses the lowercased form, and the returned slug keeps its case: "
        // Ruins " becomes "Ruins", while "Global" becomes null.
        return s.trim();
    }
}
