/*
 * Wires the faction feature into the server. register() loads the JSON config, opens the SQLite
 * store and builds the services on top of it. It then hooks the network receiver, the join,
 * disconnect, tick and stop events, and the command and protection subsystems. Every service lives
 * in a static field that other code reads through the static accessors, so each accessor returns
 * null until register() has run. reloadConfig() swaps in fresh config-dependent services while the
 * stores, the economy and the registered handlers stay in place.
 */
package com.synolin.faction;

import com.synolin.SynolinMod;
import com.synolin.economy.EconomyService;
import com.synolin.faction.chat.GuildChatService;
import com.synolin.faction.claim.AntiGrief;
import com.synolin.faction.claim.ChunkOwnerTracker;
import com.synolin.faction.claim.ClaimProtection;
import com.synolin.faction.command.FactionCommand;
import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.config.FactionsConfigLoader;
import com.synolin.faction.map.GuildMapService;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Membership;
import com.synolin.faction.store.FactionStore;
import com.synolin.faction.store.sqlite.SqliteClaimStore;
import com.synolin.faction.store.sqlite.SqliteFactionStore;
import com.synolin.network.ChunkOwnerPayload;
import com.synolin.network.FactionActionPayload;
import com.synolin.network.FactionErrorPayload;
import com.synolin.network.SynolinNetworking;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

public final class FactionModule {

    private static SqliteFactionStore store;
    private static FactionService service;
    private static InviteManager inviteManager;
    private static FactionsConfig config;
    private static FactionSnapshotBuilder snapshots;
    private static FactionActionHandler actions;
    private static SqliteClaimStore claimStore;
    /**
     * Chosen once in register() and kept unchanged by reloadConfig().
     */
    private static EconomyService economy;
    private static ClaimService claimService;
    private static com.synolin.faction.store.FactionCoopStore coopStore;

    private FactionModule() {}

    public static void register() {
        Path configFile = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("factions.json");
        config = FactionsConfigLoader.loadOrCreate(configFile);

        // A relative path, so the database file is placed under the server's working directory
        // rather than the config directory.
        Path dbFile = Path.of("synolin").resolve("factions.db");
        store = SqliteFactionStore.open(dbFile);
        service = new FactionService(store, config, System::currentTimeMillis);
        inviteManager = new InviteManager(store, config, System::currentTimeMillis);
        snapshots = new FactionSnapshotBuilder(store, config);
        // Reuses the connection of the store opened just above, so store must already be open; the
        // co-op store below shares it too.
        claimStore = new SqliteClaimStore(store.connection());
        // Fall back to a no-op economy when CobbleDollars isn't available.
        com.synolin.economy.CobbleDollarsEconomyService cd =
                com.synolin.economy.CobbleDollarsEconomyService.tryCreate();
        economy = cd != null ? cd : new com.synolin.economy.NoOpEconomyService();
        claimService = new ClaimService(store, claimStore, economy, config,
                System::currentTimeMillis);
        coopStore = new com.synolin.faction.store.FactionCoopStore(store.connection());
        // Built last because it needs both service and snapshots.
        actions = new FactionActionHandler(service, snapshots);

        // Each action packet is handed to the server's execute queue, so the rate check and the
        // handler run on the server thread. The lambda reads the static actions field when it
        // runs, so a handler swapped in by reloadConfig() is used without registering again.
        ServerPlayNetworking.registerGlobalReceiver(FactionActionPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 p = context.player();
                // Each player has a token bucket. When it is empty, the client gets a rate_limited
                // error that echoes the payload's requestId, and the action is dropped.
                if (!RateLimiter.tryConsume(p.method_5667())) {
                    SynolinNetworking.sendFactionError(p, new FactionErrorPayload(
                            payload.requestId(), "rate_limited",
                            "Trop d'actions — patiente une seconde."));
                    return;
                }
                actions.handle(p, payload);
            });
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.field_14140;
            // Writes only when the stored member name differs from the current profile name, so
            // the stored name follows a rename without a write on every join.
            store.findMembership(p.method_5667()).ifPresent(ms -> {
                if (!ms.member().playerName().equals(p.method_7334().getName())) {
                    store.updateMemberName(p.method_5667(), p.method_7334().getName());
                }
            });
            // Runs for every joining player, whether or not they belong to a faction.
            actions.sendOwnClaims(p);
        });

        // Called every tick; InviteManager itself skips the work until the configured sweep
        // interval has passed.
        ServerTickEvents.END_SERVER_TICK.register(server -> inviteManager.maybeTick());

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Drops the player's bucket so the map keeps no entries for players who left; a player
            // who reconnects starts with a full bucket.
            RateLimiter.forget(handler.field_14140.method_5667());
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Closes the connection that the claim and co-op stores also use.
            if (store != null) store.close();
        });

        FactionCommand.register();
        ClaimProtection.register();
        AntiGrief.register();
        ChunkOwnerTracker.register();
        ChunkOwnerPayload.register();
        GuildChatService.register();
        GuildMapService.register();

        SynolinMod.LOGGER.info("[PokéTopia] Faction module loaded (db: {})", dbFile);
    }

    public static FactionService service() { return service; }
    public static InviteManager inviteManager() { return inviteManager; }
    public static FactionsConfig config() { return config; }
    public static FactionStore store() { return store; }
    /** Shared JDBC connection — handed to co-located services. */
    public static java.sql.Connection sharedConnection() { return store.connection(); }
    public static FactionSnapshotBuilder snapshots() { return snapshots; }
    public static FactionActionHandler actions() { return actions; }
    public static com.synolin.faction.store.FactionCoopStore coopStore() { return coopStore; }
    public static ClaimService claimService() { return claimService; }
    public static EconomyService economy() { return economy; }

    /**
     * Replaces config along with service, inviteManager, snapshots, claimService and actions, so
     * each of them is rebuilt with the reloaded config.
     */
    public static FactionsConfig reloadConfig() {
        Path configFile = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("factions.json");
        config = FactionsConfigLoader.loadOrCreate(configFile);
        service = new FactionService(store, config, System::currentTimeMillis);
        inviteManager = new InviteManager(store, config, System::currentTimeMillis);
        snapshots = new FactionSnapshotBuilder(store, config);
        claimService = new ClaimService(store, claimStore, economy, config,
                System::currentTimeMillis);
        actions = new FactionActionHandler(service, snapshots);
        // Sweeps expired invitations at once and sets the new manager's sweep timer, whose
        // lastSweepAt would otherwise start at zero.
        inviteManager.tickNow();
        return config;
    }

    public static Optional<Membership> findMembership(UUID playerUuid) {
        return store.findMembership(playerUuid);
    }

    public static Optional<Faction> findFactionByNameOrTag(String nameOrTag) {
        // Tries the tag first, upper-cased, and the name in lower case only if no tag matches. For
        // input "abc" the lookups are tag "ABC" and then name "abc", so a tag match wins over a
        // faction whose name is "abc".
        Optional<Faction> byTag = store.findFactionByTag(nameOrTag.toUpperCase(java.util.Locale.ROOT));
        if (byTag.isPresent()) return byTag;
        return store.findFactionByNameLower(nameOrTag.toLowerCase(java.util.Locale.ROOT));
    }

    public static int countMembers(UUID factionId) {
        // Loads the whole member list just to take its size.
        return store.listMembers(factionId).size();
    }
}
