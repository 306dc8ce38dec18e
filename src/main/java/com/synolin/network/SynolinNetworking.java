/*
 * Registers the mod's payload types with Fabric's PayloadTypeRegistry, pairing each ID with its
 * codec on the server-to-client (playS2C) or client-to-server (playC2S) side. It also offers send
 * helpers for many of the server-to-client types. registerServer must run at startup before any
 * helper or sender uses these types, because Fabric only encodes payload types whose ID is already
 * registered. Every helper first asks ServerPlayNetworking.canSend whether the player's client
 * accepts that payload's ID, and sends only then. When it does not, the call returns normally
 * having done nothing, so callers get no sign the update was dropped.
 */
package com.synolin.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Registrazione centralizzata dei payload Synolin e helper di invio s2c.
 */
public class SynolinNetworking {

    /**
     * This only registers IDs and codecs and attaches no receivers, so the playC2S entries have no
     * handler from this method. The registry is global, so this call belongs in one-time
     * initialization, not per player or per world.
     */
    public static void registerServer() {

        // Leaderboard modulo (raid)
        PayloadTypeRegistry.playS2C().register(RaidLeaderboardPayload.ID, RaidLeaderboardPayload.CODEC);
        // RaidVictoryPayload is registered beside the leaderboard and is sent through sendVictory
        // below.
        PayloadTypeRegistry.playS2C().register(RaidVictoryPayload.ID, RaidVictoryPayload.CODEC);

        // Faction modulo (Faction System)
        PayloadTypeRegistry.playS2C().register(FactionOpenMenuPayload.ID, FactionOpenMenuPayload.CODEC);
        // Factions use an open-menu payload, a state snapshot and an error payload, each with a
        // matching helper below. The Dungeon and Champion blocks follow the same pattern.
        PayloadTypeRegistry.playS2C().register(FactionSnapshotPayload.ID, FactionSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FactionErrorPayload.ID,    FactionErrorPayload.CODEC);

        // Faction actions are registered only on playC2S, so they are decoded when they arrive
        // from a client. No send helper exists for them.
        PayloadTypeRegistry.playC2S().register(FactionActionPayload.ID, FactionActionPayload.CODEC);

        // Claim di proprieta' del player
        FactionOwnClaimsPayload.register();

        // Drop modulo
        PayloadTypeRegistry.playS2C().register(DropAnnouncePayload.ID, DropAnnouncePayload.CODEC);

        // Shop module (Shop System)
        // s2c: apri menu, snapshot, errori, invalidazione, registry, item in mano.
        PayloadTypeRegistry.playS2C().register(ShopOpenMenuPayload.ID,   ShopOpenMenuPayload.CODEC);
        // Each payload's identifier must be unique across the mod. Two payloads sharing a path
        // under "synolin" would collide in the registry.
        PayloadTypeRegistry.playS2C().register(ShopSnapshotPayload.ID,   ShopSnapshotPayload.CODEC);
        // ShopErrorPayload, ShopInvalidatePayload, ShopRegistryPayload and ShopHeldItemPayload are
        // all server-to-client. Each has a helper in the Shop section at the end of the class.
        PayloadTypeRegistry.playS2C().register(ShopErrorPayload.ID,      ShopErrorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopInvalidatePayload.ID, ShopInvalidatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopRegistryPayload.ID,    ShopRegistryPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopHeldItemPayload.ID,   ShopHeldItemPayload.CODEC);

        // Shop module  c2s
        PayloadTypeRegistry.playC2S().register(ShopActionPayload.ID, ShopActionPayload.CODEC);

        // Jobs module
        // s2c: HUD XP overlay + apri menu + snapshot jobs.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(JobXpGainPayload.ID,       JobXpGainPayload.CODEC);
        // JobsOpenMenuPayload and JobsSnapshotPayload, like JobXpGainPayload above, have no send
        // helper in this class. Sending them through ServerPlayNetworking directly skips the
        // canSend guard unless the caller adds it.
        PayloadTypeRegistry.playS2C().register(JobsOpenMenuPayload.ID,    JobsOpenMenuPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(JobsSnapshotPayload.ID,    JobsSnapshotPayload.CODEC);
        // JobsActionPayload carries type, json and requestId, written and read in that order, with
        // null fields sent as empty strings.
        PayloadTypeRegistry.playC2S().register(JobsActionPayload.ID,      JobsActionPayload.CODEC);

        // Grade System
        // s2c: apri menu + snapshot sullo stato attuale del player.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(GradeOpenMenuPayload.ID, GradeOpenMenuPayload.CODEC);
        // Like the Jobs types, the Grade types have no helper below. GradeSnapshotPayload goes
        // over the wire as UTF-8 bytes, not as a plain string.
        PayloadTypeRegistry.playS2C().register(GradeSnapshotPayload.ID, GradeSnapshotPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GradeActionPayload.ID, GradeActionPayload.CODEC);
        // Dungeon System
        // s2c: apri menu lobby + snapshot sullo stato della lobby + errori server-side.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(DungeonLobbyOpenMenuPayload.ID, DungeonLobbyOpenMenuPayload.CODEC);
        // Each Dungeon block (lobby, config, shop, room) registers open-menu, snapshot and error
        // payloads for sending plus one action payload for receiving. This matches the helper
        // triples below.
        PayloadTypeRegistry.playS2C().register(DungeonLobbySnapshotPayload.ID, DungeonLobbySnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonLobbyErrorPayload.ID, DungeonLobbyErrorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonLobbyActionPayload.ID, DungeonLobbyActionPayload.CODEC);
        // s2c: HUD del dungeon.
        PayloadTypeRegistry.playS2C().register(DungeonHudPayload.ID, DungeonHudPayload.CODEC);
        // Dungeon Config Editor
        // s2c: apri menu + snapshot + errori server-side.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(DungeonConfigOpenMenuPayload.ID, DungeonConfigOpenMenuPayload.CODEC);
        // The config editor's open-menu, snapshot and error types are paired with
        // sendDungeonConfigOpenMenu, sendDungeonConfigSnapshot and sendDungeonConfigError.
        PayloadTypeRegistry.playS2C().register(DungeonConfigSnapshotPayload.ID, DungeonConfigSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonConfigErrorPayload.ID, DungeonConfigErrorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonConfigActionPayload.ID, DungeonConfigActionPayload.CODEC);
        // Dungeon Shop
        // s2c: apri menu + snapshot catalogo + errori server-side.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(DungeonShopOpenMenuPayload.ID, DungeonShopOpenMenuPayload.CODEC);
        // The dungeon shop uses its own IDs and is kept apart from the Shop module types
        // registered above.
        PayloadTypeRegistry.playS2C().register(DungeonShopSnapshotPayload.ID, DungeonShopSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonShopErrorPayload.ID, DungeonShopErrorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonShopActionPayload.ID, DungeonShopActionPayload.CODEC);
        // Dungeon Room Editor
        // s2c: apri menu + snapshot + errori server-side.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(DungeonRoomOpenMenuPayload.ID, DungeonRoomOpenMenuPayload.CODEC);
        // The room editor triple is served by sendDungeonRoomOpenMenu, sendDungeonRoomSnapshot and
        // sendDungeonRoomError.
        PayloadTypeRegistry.playS2C().register(DungeonRoomSnapshotPayload.ID, DungeonRoomSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonRoomErrorPayload.ID, DungeonRoomErrorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonRoomActionPayload.ID, DungeonRoomActionPayload.CODEC);
        // Champion System
        // s2c: apri menu + snapshot + errori server-side.
        // c2s: azioni richieste dal client.
        PayloadTypeRegistry.playS2C().register(ChampionOpenMenuPayload.ID, ChampionOpenMenuPayload.CODEC);
        // Champion is the last block registered, and its helpers come first in the helper list
        // below.
        PayloadTypeRegistry.playS2C().register(ChampionSnapshotPayload.ID, ChampionSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ChampionErrorPayload.ID, ChampionErrorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChampionActionPayload.ID, ChampionActionPayload.CODEC);

    }

    /**
     * Send helper per i payload s2c: inviano solo se il client
     * puo' ricevere il payload (canSend).
     */
    public static void sendChampionOpenMenu(class_3222 p) {
        // canSend is asked about the same ID as the payload being sent. The two must match, or the
        // guard tests a different channel from the one actually used.
        if (ServerPlayNetworking.canSend(p, ChampionOpenMenuPayload.ID)) {
            // Open-menu helpers build a new payload on every call with no arguments, so the caller
            // supplies only the player.
            ServerPlayNetworking.send(p, new ChampionOpenMenuPayload());
        }
    }

    /**
     * Snapshot and error helpers forward the caller's payload object unchanged, so building its
     * contents is the caller's job.
     */
    public static void sendChampionSnapshot(class_3222 p, ChampionSnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, ChampionSnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * When canSend is false this method neither logs nor falls back, so the error stays unseen by
     * that player.
     */
    public static void sendChampionError(class_3222 p, ChampionErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, ChampionErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * The room editor helpers follow the Champion trio: open, snapshot, error, each gated on its
     * own ID.
     */
    public static void sendDungeonRoomOpenMenu(class_3222 p) {
        if (ServerPlayNetworking.canSend(p, DungeonRoomOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(p, new DungeonRoomOpenMenuPayload());
        }
    }

    public static void sendDungeonRoomSnapshot(class_3222 p, DungeonRoomSnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonRoomSnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static void sendDungeonRoomError(class_3222 p, DungeonRoomErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonRoomErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * These dungeon shop helpers are separate from the Shop module helpers at the end of the class
     * and check their own IDs.
     */
    public static void sendDungeonShopOpenMenu(class_3222 p) {
        if (ServerPlayNetworking.canSend(p, DungeonShopOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(p, new DungeonShopOpenMenuPayload());
        }
    }

    public static void sendDungeonShopSnapshot(class_3222 p, DungeonShopSnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonShopSnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static void sendDungeonShopError(class_3222 p, DungeonShopErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonShopErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * DungeonHudPayload is registered alone in its block, with no open-menu, error or action type
     * beside it.
     */
    public static void sendDungeonHud(class_3222 p, DungeonHudPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonHudPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * The config editor helpers mirror the lobby and room ones. A client may accept some of these
     * IDs and not others, since each is checked on its own.
     */
    public static void sendDungeonConfigOpenMenu(class_3222 p) {
        if (ServerPlayNetworking.canSend(p, DungeonConfigOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(p, new DungeonConfigOpenMenuPayload());
        }
    }

    public static void sendDungeonConfigSnapshot(class_3222 p, DungeonConfigSnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonConfigSnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static void sendDungeonConfigError(class_3222 p, DungeonConfigErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonConfigErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * The lobby open-menu helper creates its payload the same way as the other open-menu helpers.
     */
    public static void sendDungeonLobbyOpenMenu(class_3222 p) {
        if (ServerPlayNetworking.canSend(p, DungeonLobbyOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(p, new DungeonLobbyOpenMenuPayload());
        }
    }

    public static void sendDungeonLobbySnapshot(class_3222 p, DungeonLobbySnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonLobbySnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static void sendDungeonLobbyError(class_3222 p, DungeonLobbyErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, DungeonLobbyErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Open the Faction menu UI. */
    public static void sendFactionOpenMenu(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, FactionOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(player, new FactionOpenMenuPayload());
        }
    }

    /** Snapshot aggiornato del faction state. */
    public static void sendFactionSnapshot(class_3222 player, FactionSnapshotPayload p) {
        if (ServerPlayNetworking.canSend(player, FactionSnapshotPayload.ID)) {
            ServerPlayNetworking.send(player, p);
        }
    }

    /** Error message dal server al player. */
    public static void sendFactionError(class_3222 player, FactionErrorPayload p) {
        if (ServerPlayNetworking.canSend(player, FactionErrorPayload.ID)) {
            ServerPlayNetworking.send(player, p);
        }
    }

    /** s2c: claim di proprieta' del player. */
    public static void sendFactionOwnClaims(class_3222 player, FactionOwnClaimsPayload p) {
        // FactionOwnClaimsPayload is registered through its own register() call in registerServer,
        // not a PayloadTypeRegistry line. This helper relies on that call having run.
        if (ServerPlayNetworking.canSend(player, FactionOwnClaimsPayload.ID)) {
            ServerPlayNetworking.send(player, p);
        }
    }

    /**
     * Sends under the ID path leaderboard_sync, the name RaidLeaderboardPayload registers, which
     * differs from the class name.
     */
    public static void sendLeaderboard(class_3222 player, RaidLeaderboardPayload payload) {
        if (ServerPlayNetworking.canSend(player, RaidLeaderboardPayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * The victory payload is forwarded like the leaderboard. The two raid helpers are independent,
     * so sending one never sends the other.
     */
    public static void sendVictory(class_3222 player, RaidVictoryPayload payload) {
        if (ServerPlayNetworking.canSend(player, RaidVictoryPayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    // ── Shop module helpers ───────────────────────────────────────────

    /** Apri la schermata Shop. */
    public static void sendShopOpenMenu(class_3222 p) {
        // The Shop helpers follow the registration order: open menu, snapshot, error, invalidate,
        // registry, held item.
        if (ServerPlayNetworking.canSend(p, ShopOpenMenuPayload.ID)) {
            ServerPlayNetworking.send(p, new ShopOpenMenuPayload());
        }
    }

    /** Snapshot dello Shop. */
    public static void sendShopSnapshot(class_3222 p, ShopSnapshotPayload payload) {
        if (ServerPlayNetworking.canSend(p, ShopSnapshotPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Toast di errore. */
    public static void sendShopError(class_3222 p, ShopErrorPayload payload) {
        if (ServerPlayNetworking.canSend(p, ShopErrorPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Cache invalidation mirato. */
    public static void sendShopInvalidate(class_3222 p, ShopInvalidatePayload payload) {
        // Invalidate, registry and held-item payloads each pass their own canSend check. A client
        // that rejects one may still receive the others.
        if (ServerPlayNetworking.canSend(p, ShopInvalidatePayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Snapshot del Registry catalog. */
    public static void sendShopRegistry(class_3222 p, ShopRegistryPayload payload) {
        if (ServerPlayNetworking.canSend(p, ShopRegistryPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Item in mano al player. */
    public static void sendShopHeldItem(class_3222 p, ShopHeldItemPayload payload) {
        // This is the last helper. A new server-to-client payload needs a register line in
        // registerServer and, if a guarded send is wanted, a helper built this same way.
        if (ServerPlayNetworking.canSend(p, ShopHeldItemPayload.ID)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

}
