/*
 * Builds the JSON text sent to one player's lobby screen, seen from that player's side. It always
 * includes the player, every rarity name and every configured dungeon, then branches: a player in
 * a lobby gets a full description of it, otherwise the joinable public lobbies and the lobbies
 * they were invited to. All data is read through LobbyService at call time.
 */
package com.synolin.dungeon.lobby;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.config.DungeonConfigStore;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.objective.DungeonObjective;

import java.util.UUID;

import net.minecraft.class_3222;

/** Construit le JSON snapshot du lobby de donjon envoyé au client. */
public final class LobbySnapshotBuilder {

    /**
     * Only lookups are made on the service here.
     */
    private final LobbyService service;

    public LobbySnapshotBuilder(LobbyService service) {
        this.service = service;
    }

    public String build(class_3222 player) {
        UUID self = player.method_5667();
        JsonObject root = new JsonObject();

        JsonObject me = new JsonObject();
        me.addProperty("uuid", self.toString());
        me.addProperty("name", player.method_7334().getName());
        root.add("self", me);

        // Raretés disponibles (pour le réglage du chef).
        JsonArray rarities = new JsonArray();
        // Sent in enum declaration order by name(), the same form used in each lobby's "rarity"
        // field.
        for (Rarity r : Rarity.values()) rarities.add(r.name());
        root.add("rarities", rarities);
        // Donjons disponibles (créés via /dungeon create).
        JsonArray dungeons = new JsonArray();
        // Every configured dungeon is listed, whether or not any lobby uses it.
        for (String slug : DungeonConfigStore.all().keySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("slug", slug);
            d.addProperty("name", DungeonConfigStore.nameOf(slug));
            dungeons.add(d);
        }
        root.add("dungeons", dungeons);

        // The branches set different keys: "lobby" when inLobby is true, "publicLobbies" and
        // "invites" when it is false.
        Lobby lobby = service.lobbyOf(self);
        if (lobby != null) {
            root.addProperty("inLobby", true);
            root.add("lobby", describeOwn(lobby, self));
        } else {
            root.addProperty("inLobby", false);
            // Lobbys publics ouverts, en attente et non complets.
            JsonArray publics = new JsonArray();
            for (Lobby l : service.allLobbies()) {
                // A lobby is listed only while public, waiting and below its maximum, so full or
                // launched groups drop out until that changes.
                if (l.isPublic() && l.state() == Lobby.State.WAITING && !l.isFull()) {
                    publics.add(describeBrief(l));
                }
            }
            root.add("publicLobbies", publics);
            // Invitations reçues.
            JsonArray invites = new JsonArray();
            for (String id : service.invitesFor(self)) {
                // Invite ids whose lobby is gone or already in a dungeon are skipped here, not
                // removed.
                Lobby l = service.lobby(id);
                if (l != null && l.state() == Lobby.State.WAITING) invites.add(describeBrief(l));
            }
            root.add("invites", invites);
        }
        return root.toString();
    }

    private JsonObject describeOwn(Lobby lobby, UUID self) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lobby.id());
        o.addProperty("isChief", lobby.isChief(self));
        o.addProperty("public", lobby.isPublic());
        o.addProperty("maxPlayers", lobby.maxPlayers());
        o.addProperty("rarity", lobby.rarity().name());
        // A null dungeon is written by Gson as JSON null.
        o.addProperty("dungeon", lobby.dungeon());
        o.addProperty("state", lobby.state().name());
        // Objectifs de l'instance, présents quand le groupe est en donjon.
        if (lobby.state() == Lobby.State.IN_DUNGEON) {
            JsonArray objs = new JsonArray();
            // The instance is looked up by the viewing player; when none is found the "objectives"
            // array is sent empty.
            DungeonInstance inst =
                    DungeonModule.instances().forPlayer(self);
            if (inst != null) {
                for (DungeonObjective ob : inst.objectives()) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("label", ob.label());
                    jo.addProperty("current", ob.current());
                    jo.addProperty("target", ob.target());
                    jo.addProperty("done", ob.done());
                    objs.add(jo);
                }
            }
            o.add("objectives", objs);
        }
        JsonArray members = new JsonArray();
        // Members appear in join order, as kept by the lobby's insertion-ordered set.
        for (UUID m : lobby.members()) {
            JsonObject mo = new JsonObject();
            mo.addProperty("uuid", m.toString());
            mo.addProperty("name", service.nameOf(m));
            mo.addProperty("isChief", lobby.isChief(m));
            members.add(mo);
        }
        o.add("members", members);
        return o;
    }

    private JsonObject describeBrief(Lobby lobby) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lobby.id());
        // The chief name falls back to the UUID prefix when the chief is offline or no server is
        // known.
        o.addProperty("chiefName", service.nameOf(lobby.chief()));
        o.addProperty("count", lobby.members().size());
        o.addProperty("maxPlayers", lobby.maxPlayers());
        o.addProperty("rarity", lobby.rarity().name());
        return o;
    }
}
