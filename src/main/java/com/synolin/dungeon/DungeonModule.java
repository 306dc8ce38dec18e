/*
 * Wires up the dungeon feature and owns the one DungeonInstanceManager and LobbyService that other
 * dungeon code reaches through the static accessors. register first loads every config store, then
 * registers event handlers, the wand and the command, a server-start hook that loads return
 * points, a join check, and four network receivers. Each receiver parses its JSON body with
 * parseBody and queues the matching service's handle call with server.execute, passing the
 * payload's type and requestId through.
 */
package com.synolin.dungeon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;
import com.synolin.dungeon.boss.DungeonBossConfig;
import com.synolin.dungeon.command.DungeonCommand;
import com.synolin.dungeon.config.DungeonConfigService;
import com.synolin.dungeon.config.DungeonConfigStore;
import com.synolin.dungeon.gen.DungeonBuilder;
import com.synolin.dungeon.instance.DungeonInstanceManager;
import com.synolin.dungeon.lobby.LobbyService;
import com.synolin.dungeon.loot.DungeonLootConfig;
import com.synolin.dungeon.mob.DungeonMobTracker;
import com.synolin.dungeon.mob.DungeonSpawnConfig;
import com.synolin.dungeon.objective.ChestObjectiveHandler;
import com.synolin.dungeon.restrict.DungeonRestrictions;
import com.synolin.dungeon.restrict.DungeonRestrictionsConfig;
import com.synolin.dungeon.room.DungeonRoomMenuService;
import com.synolin.dungeon.room.RoomStore;
import com.synolin.dungeon.shop.DungeonShopConfig;
import com.synolin.dungeon.shop.DungeonShopHandler;
import com.synolin.dungeon.shop.DungeonShopMenuService;
import com.synolin.dungeon.tool.DungeonWand;
import com.synolin.network.DungeonConfigActionPayload;
import com.synolin.network.DungeonLobbyActionPayload;
import com.synolin.network.DungeonRoomActionPayload;
import com.synolin.network.DungeonShopActionPayload;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class DungeonModule {
    private DungeonModule() {}

    /**
     * Single shared registry of running instances and player bindings; DungeonLauncher allocates
     * slots and binds players through it, and the join check below reads it.
     */
    private static final DungeonInstanceManager INSTANCES = new DungeonInstanceManager();
    private static final LobbyService LOBBY = new LobbyService();

    public static DungeonInstanceManager instances() { return INSTANCES; }
    public static LobbyService lobby() { return LOBBY; }

    // ─── Init ───────────────────────────────────────────────────────────────────
    public static void register() {
        // Config salles
        RoomStore.loadAll();

        // Loot par rareté
        DungeonLootConfig.loadAll();

        // Spawns par salle
        DungeonSpawnConfig.loadAll();

        // Configs boss
        DungeonBossConfig.loadAll();

        // Config d'ouverture
        DungeonConfigStore.loadAll();

        // Items/Pokémon interdits en donjon
        DungeonRestrictionsConfig.loadAll();

        // Boutique en donjon
        DungeonShopConfig.loadAll();

        // Events (CobblemonEvents + Fabric)
        DungeonBuilder.register();
        ChestObjectiveHandler.register();
        DungeonMobTracker.register();
        DungeonRestrictions.register();
        DungeonShopHandler.register();

        // Commandes + wand de sélection
        DungeonWand.register();
        DungeonCommand.register();

        // Chargement des points de retour au démarrage du serveur.
        ServerLifecycleEvents.SERVER_STARTED.register(DungeonReturnManager::init);

        // Joueur resté dans la dimension sans run active → renvoyé vers son point de retour.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // A player who logs in while still in the dungeon dimension but bound to no instance
            // is sent back to the stored return point; the teleport is queued with server.execute
            // instead of being done inside the join callback.
            class_3222 player = handler.method_32311();
            if (player.method_51469().method_27983().equals(DungeonDimensions.DUNGEON)
                    && INSTANCES.forPlayer(player.method_5667()) == null) {
                server.execute(() -> DungeonReturnManager.sendBack(player));
            }
        });

        // ─── Lobby / party / ready ─────────────────────────────────────────────────
        ServerPlayNetworking.registerGlobalReceiver(DungeonLobbyActionPayload.ID, (payload, ctx) -> {
            // The body is parsed inside the queued task, so parsing and handling both run from the
            // server's task queue; the lobby handler also receives the server itself, unlike the
            // three receivers below.
            ctx.server().execute(() -> LOBBY.handle(
                ctx.server(), ctx.player(),
                payload.type(), parseBody(payload.jsonPayload()), payload.requestId()));
        });

        // ─── Config d'ouverture ────────────────────────────────────────────────────
        ServerPlayNetworking.registerGlobalReceiver(DungeonConfigActionPayload.ID, (payload, ctx) -> {
            ctx.server().execute(() -> DungeonConfigService.handle(
                ctx.player(), payload.type(), parseBody(payload.jsonPayload()), payload.requestId()));
        });

        // ─── Boutique en donjon ────────────────────────────────────────────────────
        ServerPlayNetworking.registerGlobalReceiver(DungeonShopActionPayload.ID, (payload, ctx) -> {
            ctx.server().execute(() -> DungeonShopMenuService.handle(
                ctx.player(), payload.type(), parseBody(payload.jsonPayload()), payload.requestId()));
        });

        // ─── Éditeur de salles ─────────────────────────────────────────────────────
        ServerPlayNetworking.registerGlobalReceiver(DungeonRoomActionPayload.ID, (payload, ctx) -> {
            ctx.server().execute(() -> DungeonRoomMenuService.handle(
                ctx.player(), payload.type(), parseBody(payload.jsonPayload()), payload.requestId()));
        });

        SynolinMod.LOGGER.info("[PokéTopia] Dungeon module loaded");
    }

    /** Parse défensif de l'enveloppe payload → JsonObject (jamais null). */
    private static JsonObject parseBody(String json) {
        // Null, empty or whitespace-only bodies give an empty object.
        if (json == null || json.isBlank()) return new JsonObject();
        try {
            JsonElement el = JsonParser.parseString(json);
            // Valid JSON that is not an object, such as "[1,2]" or "42", also becomes an empty
            // object, as does unparsable text in the catch below, so handlers never receive null
            // and must treat missing keys as absent input.
            return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

}
