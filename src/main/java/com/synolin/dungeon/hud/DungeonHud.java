/*
 * Builds a JSON object describing the dungeon HUD and sends its string form to one player as a
 * DungeonHudPayload through SynolinNetworking. push writes the progress panel, showEnd writes the
 * end panel, and hide calls push with active false, so the client receives just {"active":false}.
 */
package com.synolin.dungeon.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.network.DungeonHudPayload;
import com.synolin.network.SynolinNetworking;

import java.util.List;

import net.minecraft.class_3222;

/** Utilitaires pour construire et envoyer le JSON du HUD donjon. */
public final class DungeonHud {

    private DungeonHud() {}

    /** Envoie l’état du HUD au joueur. rarity/room/rooms peuvent être null. */
    public static void push(class_3222 player, boolean active, String rarity,
                            Integer room, Integer rooms, List<HudObjective> objectives) {
        JsonObject root = new JsonObject();
        root.addProperty("active", active);

        if (active) {
            // The "dungeon" object is written only when at least one of the three optional values
            // is given, and null values are left out rather than sent as JSON null; for example,
            // rarity "rare" with room and rooms null gives {"rarity":"rare"}.
            if (rarity != null || room != null || rooms != null) {
                JsonObject d = new JsonObject();
                if (rarity != null) d.addProperty("rarity", rarity);
                if (room != null) d.addProperty("room", room);
                if (rooms != null) d.addProperty("rooms", rooms);
                root.add("dungeon", d);
            }
            // The objectives list is read only here, so it must be non-null when active is true;
            // an empty list still sends an empty array.
            JsonArray arr = new JsonArray();
            for (HudObjective o : objectives) {
                JsonObject jo = new JsonObject();
                jo.addProperty("label", o.label());
                jo.addProperty("current", o.current());
                jo.addProperty("target", o.target());
                jo.addProperty("done", o.done());
                arr.add(jo);
            }
            root.add("objectives", arr);
        }

        SynolinNetworking.sendDungeonHud(player, new DungeonHudPayload(root.toString()));
    }

    /** Affiche le panneau « donjon terminé » avec les récompenses. */
    public static void showEnd(class_3222 player, String dungeonName, List<String> rewards) {
        JsonObject root = new JsonObject();
        root.addProperty("active", true);
        JsonObject end = new JsonObject();
        // A null name falls back to "Donjon"; rewards must be non-null, and only "active" and
        // "end" are written.
        end.addProperty("name", dungeonName == null ? "Donjon" : dungeonName);
        JsonArray arr = new JsonArray();
        for (String r : rewards) arr.add(r);
        end.add("rewards", arr);
        root.add("end", end);
        SynolinNetworking.sendDungeonHud(player, new DungeonHudPayload(root.toString()));
    }

    /** Masque le HUD du joueur. */
    public static void hide(class_3222 player) {
        push(player, false, null, null, null, List.of());
    }
}
