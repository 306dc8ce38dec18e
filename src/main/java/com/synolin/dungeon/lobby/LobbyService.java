/*
 * Holds every dungeon lobby on the server and turns each client request into a checked change of
 * that state, then pushes full JSON snapshots back to the players concerned. Three maps are
 * shared: lobbies by id, each player's lobby id, and each player's pending invite ids, and every
 * action updates the first two together so a player sits in at most one lobby. handle stores the
 * server, dispatches on the request type, and reports a LobbyException by its code while any other
 * exception becomes an "internal" error. Snapshots come from LobbySnapshotBuilder, which reads
 * back through the public accessors.
 */
package com.synolin.dungeon.lobby;

import com.google.gson.JsonObject;
import com.synolin.SynolinMod;
import com.synolin.dungeon.DungeonLauncher;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.DungeonRun;
import com.synolin.dungeon.config.DungeonConfigStore;
import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.network.DungeonLobbyErrorPayload;
import com.synolin.network.DungeonLobbySnapshotPayload;
import com.synolin.network.SynolinNetworking;
import com.synolin.util.ChatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * État autoritaire des lobbies de donjon + traitement des demandes du client :
 * le serveur valide, le client n'est qu'un écran.
 */
public final class LobbyService {

    /**
     * A lobby is removed from this map when its last member leaves or when the chief disbands it.
     */
    private final Map<String, Lobby> lobbies = new ConcurrentHashMap<>();
    /**
     * Reverse index read by lobbyOf; it must change together with the lobby's member set or the
     * two will disagree.
     */
    private final Map<UUID, String> playerLobby = new ConcurrentHashMap<>();
    /**
     * Entries are cleared only when the player joins that lobby, so the snapshot builder looks
     * each id up again before showing it.
     */
    private final Map<UUID, Set<String>> invites = new ConcurrentHashMap<>();

    /**
     * Ids are "L" plus this counter, so the first lobby is "L1" and the next "L2"; the counter is
     * never reset.
     */
    private final AtomicInteger idCounter = new AtomicInteger(1);

    private final LobbySnapshotBuilder snapshots = new LobbySnapshotBuilder(this);

    // ===== Accesseurs partagés avec le builder =====

    public MinecraftServer server() { return server; }

    /**
     * Returns null both when the player is in no lobby and when the indexed id no longer maps to a
     * lobby.
     */
    public Lobby lobbyOf(UUID player) {
        String id = playerLobby.get(player);
        return id == null ? null : lobbies.get(id);
    }

    public Collection<Lobby> allLobbies() { return lobbies.values(); }

    /**
     * A player with no invites gets an empty set, so callers can iterate without a null check.
     */
    public Set<String> invitesFor(UUID player) { return invites.getOrDefault(player, Set.of()); }

    public Lobby lobby(String id) { return lobbies.get(id); }

    /** Nom affichable d'un joueur (depuis la liste du serveur, à jour). */
    public String nameOf(UUID id) {
        // server is set only by handle, openMenu, pushIfInLobby or markWaitingFor; until then the
        // fallback below is used.
        if (server != null) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) return p.method_7334().getName();
        }
        // Fallback for an offline player or unknown server: the first 8 characters of the UUID
        // string.
        return id.toString().substring(0, 8);
    }

    /** Serveur capturé à chaque interaction joueur, pour résoudre les joueurs et leurs noms. */
    private MinecraftServer server;

    // ===== Dispatch des requêtes client =====

    public void handle(MinecraftServer server, class_3222 actor, String type, JsonObject body, String reqId) {
        // Stored before dispatch because the actions and online() resolve players through this
        // field.
        this.server = server;
        try {
            switch (type) {
                case "lobby:create"      -> { create(actor); pushTo(actor); }
                case "lobby:join"        -> doJoin(actor, body.get("id").getAsString());
                // Accepting an invite is the same join; the invite only matters for the privacy
                // check.
                case "lobby:accept"      -> doJoin(actor, body.get("id").getAsString());
                case "lobby:leave"       -> doLeave(actor);
                case "lobby:disband"     -> doDisband(actor);
                case "lobby:invite"      -> doInvite(actor, body.get("name").getAsString());
                // After a setter succeeds, the actor's lobby is read again and every online member
                // is refreshed; if the setter throws, only the actor gets the error.
                case "lobby:setpublic"   -> { setPublic(actor, body.get("value").getAsBoolean()); pushToLobby(requireLobby(actor)); }
                case "lobby:setmax"      -> { setMaxPlayers(actor, body.get("value").getAsInt()); pushToLobby(requireLobby(actor)); }
                case "lobby:setrarity"   -> { setRarity(actor, body.get("value").getAsString()); pushToLobby(requireLobby(actor)); }
                // A missing or JSON-null slug clears the chosen dungeon, which later blocks launch
                // with "no_dungeon".
                case "lobby:setdungeon"  -> { String s = body.has("slug") && !body.get("slug").isJsonNull() ? body.get("slug").getAsString() : null; setDungeon(actor, s); pushToLobby(requireLobby(actor)); }
                case "lobby:launch"      -> doLaunch(actor);
                case "lobby:ready", "lobby:refresh" -> pushTo(actor);
                case "lobby:close"       -> doClose(actor);
                default -> throw new LobbyException("unknown_action", "Action inconnue : " + type);
            }
        } catch (LobbyException e) {
            // The reply carries the request id so the client can match the error to its request.
            SynolinNetworking.sendDungeonLobbyError(actor, new DungeonLobbyErrorPayload(reqId, e.code(), e.getMessage()));
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur lobby donjon ({})", type, e);
            // Anything else, such as a missing body field, is logged and sent as code "internal"
            // with the exception text.
            SynolinNetworking.sendDungeonLobbyError(actor, new DungeonLobbyErrorPayload(reqId, "internal", String.valueOf(e)));
        }
    }

    // ===== Actions =====

    private Lobby create(class_3222 actor) {
        if (lobbyOf(actor.method_5667()) != null) throw new LobbyException("already_in_lobby", "Tu es déjà dans un lobby.");
        String id = "L" + idCounter.getAndIncrement();
        Lobby lobby = new Lobby(id, actor.method_5667());
        // Donjon par défaut : le premier existant (un admin le crée via /dungeon create).
        Iterator<String> it = DungeonConfigStore.all().keySet().iterator();
        // The default is whichever slug the store's key set yields first; with no dungeon
        // configured it stays null until the chief picks one.
        if (it.hasNext()) lobby.setDungeon(it.next());
        lobbies.put(id, lobby);
        playerLobby.put(actor.method_5667(), id);
        return lobby;
    }

    private void doJoin(class_3222 actor, String lobbyId) {
        // Checks run in this order, so a full private lobby reports "full" before "private", and
        // an invite never bypasses the full or launched checks.
        if (lobbyOf(actor.method_5667()) != null) throw new LobbyException("already_in_lobby", "Quitte ton lobby avant d'en rejoindre un autre.");
        Lobby lobby = lobbies.get(lobbyId);
        if (lobby == null) throw new LobbyException("no_lobby", "Ce lobby n'existe plus.");
        if (lobby.state() != Lobby.State.WAITING) throw new LobbyException("in_dungeon", "Ce groupe est déjà en donjon.");
        if (lobby.isFull()) throw new LobbyException("full", "Ce lobby est complet.");
        boolean invited = invitesFor(actor.method_5667()).contains(lobbyId);
        if (!lobby.isPublic() && !invited) throw new LobbyException("private", "Ce lobby est privé (invitation requise).");

        lobby.members().add(actor.method_5667());
        playerLobby.put(actor.method_5667(), lobbyId);
        // Only the invite for this lobby is consumed; invites to other lobbies stay.
        clearInvite(actor.method_5667(), lobbyId);
        // The joiner is already a member here, so they receive the snapshot along with everyone
        // else.
        pushToLobby(lobby);
    }

    private void doLeave(class_3222 actor) {
        Lobby lobby = requireLobby(actor);
        if (lobby.state() == Lobby.State.IN_DUNGEON)
            throw new LobbyException("in_dungeon", "Donjon en cours — le chef doit le fermer.");
        removeMember(lobby, actor.method_5667());
        // The leaver gets a snapshot with no lobby; the rest are refreshed only if the lobby still
        // exists, since removeMember deletes it once empty.
        pushTo(actor);
        if (lobbies.containsKey(lobby.id())) pushToLobby(lobby);
    }

    private void doDisband(class_3222 actor) {
        Lobby lobby = requireLobby(actor);
        if (!lobby.isChief(actor.method_5667())) throw new LobbyException("not_chief", "Seul le chef peut dissoudre le lobby.");
        if (lobby.state() == Lobby.State.IN_DUNGEON)
            throw new LobbyException("in_dungeon", "Ferme le donjon avant de dissoudre le lobby.");
        // Copied before the indexes are cleared so every former member can still be notified
        // afterwards.
        List<UUID> members = new ArrayList<>(lobby.members());
        lobbies.remove(lobby.id());
        for (UUID m : members) playerLobby.remove(m);
        for (UUID m : members) {
            class_3222 p = online(m);
            if (p != null) pushTo(p);
        }
    }

    private void doClose(class_3222 actor) {
        Lobby lobby = requireChief(actor);
        if (lobby.state() != Lobby.State.IN_DUNGEON)
            throw new LobbyException("not_in_dungeon", "Aucun donjon en cours.");
        // Ferme l'instance du groupe.
        DungeonInstance instance =
                DungeonModule.instances().forPlayer(actor.method_5667());
        if (instance != null) {
            // The lobby state is not changed in this branch; markWaitingFor is the public entry
            // that puts a player's lobby back to WAITING.
            DungeonRun.close(server, instance);
        } else {
            // Pas d'instance (cas dégradé) : on libère quand même le groupe.
            lobby.setState(Lobby.State.WAITING);
            pushToLobby(lobby);
        }
    }

    private void doInvite(class_3222 actor, String targetName) {
        Lobby lobby = requireLobby(actor);
        if (!lobby.isChief(actor.method_5667())) throw new LobbyException("not_chief", "Seul le chef peut inviter.");
        // The target is looked up by exact online name, so only online players can be invited.
        class_3222 target = server.method_3760().method_14566(targetName);
        if (target == null) throw new LobbyException("no_player", "Joueur introuvable : " + targetName);
        if (lobby.contains(target.method_5667())) throw new LobbyException("already_member", "Ce joueur est déjà dans le lobby.");

        // Adding the same lobby id twice leaves a single entry.
        invites.computeIfAbsent(target.method_5667(), k -> ConcurrentHashMap.newKeySet()).add(lobby.id());
        ChatUtil.sendMessage(target, "§6[Donjon] §e" + actor.method_7334().getName()
                + " §7t'invite dans son lobby. §a/dungeon lobby §7pour rejoindre.");
        ChatUtil.sendMessage(actor, "§a[Donjon] Invitation envoyée à §e" + targetName + "§a.");
        // The builder lists invites only when the target is not in a lobby.
        pushTo(target); // pour qu'il voie l'invitation
    }

    private void setPublic(class_3222 actor, boolean value) {
        Lobby lobby = requireChief(actor);
        lobby.setPublic(value);
    }

    private void setMaxPlayers(class_3222 actor, int value) {
        Lobby lobby = requireChief(actor);
        // Rejects a maximum below the head count, e.g. 3 members and value 2 gives "too_low";
        // higher values pass and Lobby clamps them to 1..4, so 10 becomes 4.
        if (value < lobby.members().size()) throw new LobbyException("too_low", "Déjà plus de membres que ce maximum.");
        lobby.setMaxPlayers(value);
    }

    private void setRarity(class_3222 actor, String value) {
        Lobby lobby = requireChief(actor);
        Rarity r = Rarity.fromString(value);
        if (r == null) throw new LobbyException("bad_rarity", "Rareté invalide : " + value);
        lobby.setRarity(r);
    }

    private void setDungeon(class_3222 actor, String slug) {
        Lobby lobby = requireChief(actor);
        // null is accepted and clears the choice; any other slug must exist in the config store.
        if (slug != null && DungeonConfigStore.get(slug) == null)
            throw new LobbyException("no_dungeon", "Donjon inconnu : " + slug);
        lobby.setDungeon(slug);
    }

    private void doLaunch(class_3222 actor) {
        Lobby lobby = requireChief(actor);
        if (lobby.state() != Lobby.State.WAITING) throw new LobbyException("already_launched", "Donjon déjà lancé.");
        List<class_3222> players = new ArrayList<>();
        // Members offline at launch are left out of the run but stay in the lobby.
        for (UUID m : lobby.members()) {
            class_3222 p = online(m);
            if (p != null) players.add(p);
        }
        if (players.isEmpty()) throw new LobbyException("empty", "Aucun membre en ligne.");
        // Checked after the online check, so a group with nobody online reports "empty" even
        // without a dungeon.
        if (lobby.dungeon() == null) throw new LobbyException("no_dungeon", "Choisis un donjon (un admin doit en créer un avec /dungeon create).");

        DungeonRunConfig runConfig = null;
        int timeLimit = 0;
        if (lobby.dungeon() != null) {
            String json = DungeonConfigStore.get(lobby.dungeon());
            if (json != null) {
                // A null result means the dungeon has no tier for this rarity, and launch stops
                // before the state changes.
                runConfig = DungeonRunConfig.parse(json, lobby.rarity());
                if (runConfig == null) throw new LobbyException("no_tier", "Le donjon choisi n'a pas le palier " + lobby.rarity() + ".");
                // If the store no longer has the slug, runConfig stays null and timeLimit stays 0,
                // and launch proceeds with those.
                timeLimit = DungeonRunConfig.timeLimitSeconds(json);
            }
        }
        // Le lobby se fige le temps du run.
        lobby.setState(Lobby.State.IN_DUNGEON);
        // State is already IN_DUNGEON here and is set back to WAITING on a RuntimeException, so a
        // failed generation leaves the group able to retry.
        try {
            DungeonLauncher.launch(server, lobby.rarity(), players, runConfig, timeLimit, lobby.dungeon());
        } catch (RuntimeException e) {
            lobby.setState(Lobby.State.WAITING);
            throw new LobbyException("launch_failed", "Génération impossible : " + e.getMessage());
        }
        // Reached only on success; members then see state IN_DUNGEON and the instance objectives.
        pushToLobby(lobby);
    }

    // ===== Helpers =====

    private void removeMember(Lobby lobby, UUID player) {
        lobby.members().remove(player);
        playerLobby.remove(player);
        // The last member out deletes the lobby, and the chief handover is skipped since no one is
        // left.
        if (lobby.members().isEmpty()) {
            lobbies.remove(lobby.id());
            return;
        }
        // Checked after removal, so the new chief is the earliest remaining joiner; e.g. members A
        // (chief), B, C with A leaving gives chief B.
        if (lobby.isChief(player)) {
            // Transmission du chef au premier membre restant.
            lobby.setChief(lobby.members().iterator().next());
        }
    }

    private Lobby requireLobby(class_3222 actor) {
        Lobby lobby = lobbyOf(actor.method_5667());
        if (lobby == null) throw new LobbyException("no_lobby", "Tu n'es dans aucun lobby.");
        return lobby;
    }

    private Lobby requireChief(class_3222 actor) {
        Lobby lobby = requireLobby(actor);
        if (!lobby.isChief(actor.method_5667())) throw new LobbyException("not_chief", "Seul le chef peut faire ça.");
        return lobby;
    }

    private void clearInvite(UUID player, String lobbyId) {
        Set<String> set = invites.get(player);
        if (set != null) {
            set.remove(lobbyId);
            // Empty sets are dropped so the map holds only players with pending invites.
            if (set.isEmpty()) invites.remove(player);
        }
    }

    private class_3222 online(UUID id) {
        // Returns null before any server is known or when the player is offline.
        return server == null ? null : server.method_3760().method_14602(id);
    }

    // ===== Push réseau =====

    /** Interaction joueur : mémorise le serveur pour les noms, puis pousse l'état. */
    public void openMenu(class_3222 player) {
        // Taken from the player so names and online lookups work even before any request has gone
        // through handle.
        this.server = player.method_5682();
        SynolinNetworking.sendDungeonLobbyOpenMenu(player);
        pushTo(player); // le joueur consulte son lobby
    }

    public void pushTo(class_3222 player) {
        // Every push sends the complete state tagged "full", never a partial update.
        String json = snapshots.build(player);
        SynolinNetworking.sendDungeonLobbySnapshot(player, new DungeonLobbySnapshotPayload("full", json, null));
    }

    /** Pousse le lobby au joueur seulement s'il en est membre. */
    public void pushIfInLobby(class_3222 player) {
        // Players without a lobby get nothing, and the stored server is left as is.
        if (lobbyOf(player.method_5667()) == null) return;
        this.server = player.method_5682();
        pushTo(player);
    }

    /**
     * Si le lobby du joueur est « en donjon », le remet en attente et rafraîchit
     * ses membres. Sans effet sinon.
     */
    public void markWaitingFor(class_3222 player) {
        Lobby lobby = lobbyOf(player.method_5667());
        // Does nothing unless the lobby is IN_DUNGEON, so calls after the first have no effect.
        if (lobby == null || lobby.state() != Lobby.State.IN_DUNGEON) return;
        this.server = player.method_5682();
        lobby.setState(Lobby.State.WAITING);
        pushToLobby(lobby);
    }

    public void pushToLobby(Lobby lobby) {
        if (lobby == null) return;
        // Iterates over a copy of the member set.
        for (UUID m : new HashSet<>(lobby.members())) {
            class_3222 p = online(m);
            if (p != null) pushTo(p);
        }
    }
}
