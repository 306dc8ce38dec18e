/*
 * Turns a player's menu requests into champions operations and reports back. handleMenuAction
 * checks the protocol version, extracts one argument from the payload JSON, and dispatches on the
 * action type to a method that returns an ActionResult. It sends that result's localized message
 * through the error payload, then sends a fresh JSON snapshot of the player's state. The snapshot
 * gathers points, champion and queue status, each active type's champion, arena and rules, the
 * visible shop and the title requirements from the module's shared managers and config.
 */
package com.synolin.champions.action;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolin.SynolinMod;
import com.synolin.champions.ChampionsModule;
import com.synolin.champions.ChampionsProtocol;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.config.ChampionType;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.config.ShopItem;
import com.synolin.champions.config.TypeRuleset;
import com.synolin.champions.data.Arena;
import com.synolin.champions.data.Ban;
import com.synolin.champions.data.Champion;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.manager.ShopManager;
import com.synolin.champions.manager.TitleManager;
import com.synolin.champions.rules.RuleEngine;
import com.synolin.champions.team.TeamValidation;
import com.synolin.network.ChampionActionPayload;
import com.synolin.network.ChampionErrorPayload;
import com.synolin.network.ChampionSnapshotPayload;
import com.synolin.network.SynolinNetworking;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class ChampionActions {
    /**
     * One instance both parses incoming argument JSON and serialises snapshots.
     */
    private static final Gson GSON = new Gson();

    private ChampionActions() {
    }

    /**
     * The snapshot follows the open packet in the same call, so opening the menu also delivers
     * current data.
     */
    public static void openMenu(class_3222 player) {
        SynolinNetworking.sendChampionOpenMenu(player);

        sendSnapshot(player);
    }

    public static void sendSnapshot(class_3222 player) {
        SynolinNetworking.sendChampionSnapshot(player,
                new ChampionSnapshotPayload(ChampionsProtocol.VERSION, buildSnapshot(player)));
    }

    /**
     * A null player is ignored, and a version mismatch only gets an error message, both without a
     * snapshot; unknown types, the no-op ready and snapshot types, and actions that throw all
     * still end with a snapshot.
     */
    public static void handleMenuAction(class_3222 player, ChampionActionPayload payload) {
        if (player == null) {
            return;
        }
        if (payload.version() != ChampionsProtocol.VERSION) {
            SynolinNetworking.sendChampionError(player,
                    new ChampionErrorPayload(ChampionsProtocol.VERSION,
                            ChampionsModule.messages().get("protocol_mismatch")));
            return;
        }
        // A RuntimeException from any action is logged and swallowed, so no message is sent for it
        // but the refresh below still happens.
        try {
            // The argument is parsed once for every type, even for those that ignore it.
            String arg = argOf(payload.json());
            switch (payload.type()) {
                case "champions:challenge" -> toast(player, challenge(player, arg));
                case "champions:title" -> toast(player, title(player, arg));
                case "champions:accept" -> toast(player, accept(player));
                case "champions:queue-leave" -> toast(player, leaveQueue(player));
                case "champions:open" -> toast(player, openArena(player));
                case "champions:close" -> toast(player, closeArena(player));
                case "champions:ban" -> toast(player, setBan(player, arg));
                case "champions:unban" -> toast(player, clearBan(player));
                case "champions:tp" -> toast(player, teleport(player, arg));
                case "champions:buy" -> toast(player, buy(player, arg));
                // These only ask for a refresh, which the snapshot sent after the switch provides.
                case "champions:ready", "champions:snapshot" -> {
                }
                default -> SynolinMod.LOGGER.warn("[PokéTopia][Champions] Action menu inconnue : {}", payload.type());
            }
        } catch (RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Action '{}' a échoué : {}", payload.type(), e.toString());
        }

        sendSnapshot(player);
    }

    /**
     * Only a blank type is rejected here; everything else is decided by joinChallenge.
     */
    public static ActionResult challenge(class_3222 player, String typeId) {
        if (blank(typeId)) {
            return ActionResult.fail("error_need_type");
        }
        return ChampionsModule.challenge().joinChallenge(player, typeId, BattleKind.CLASSIC);
    }

    /**
     * Checks run in this order: active type, open arena, then tryStart, and only then is the
     * player queued.
     */
    public static ActionResult title(class_3222 player, String typeId) {
        if (blank(typeId)) {
            return ActionResult.fail("error_need_type");
        }
        ChampionsConfig cfg = ChampionsModule.config();
        if (!cfg.isActive(typeId)) {
            return ActionResult.fail("error_type_inactive");
        }
        if (!ChampionsModule.arenas().isOpen(typeId)) {
            return ActionResult.fail("error_arena_closed");
        }
        TitleManager.StartResult start = ChampionsModule.title().tryStart(player, typeId);
        if (!start.ok()) {
            return ActionResult.fail(start.messageKey());
        }
        ActionResult join = ChampionsModule.challenge().joinChallenge(player, typeId, BattleKind.TITLE);
        // Joining failed after tryStart succeeded, so refundBid undoes the bid before
        // joinChallenge's failure is returned unchanged.
        if (!join.ok()) {
            ChampionsModule.title().refundBid(player.method_5667());
            return join;
        }
        // On success the caller sees title_queued instead of joinChallenge's own message.
        return ActionResult.ok("title_queued", Map.of("type", typeId));
    }

    public static ActionResult accept(class_3222 player) {
        return ChampionsModule.challenge().accept(player);
    }

    public static ActionResult leaveQueue(class_3222 player) {
        return ChampionsModule.challenge().leaveQueue(player);
    }

    /**
     * Opening requires being a champion and a placed arena, and the champion's own team must pass
     * the type's effective rules plus their personal ban; any problems come back through
     * team.describe().
     */
    public static ActionResult openArena(class_3222 player) {
        String typeId = ChampionsModule.champions().championTypeOf(player.method_5667());
        if (typeId == null) {
            return ActionResult.fail("error_not_champion");
        }
        Arena arena = ChampionsModule.arenas().get(typeId);
        if (arena == null || !arena.placed()) {
            return ActionResult.fail("error_arena_not_placed");
        }

        TeamValidation team = validateOwnTeam(player, typeId);
        if (!team.valid()) {
            return ActionResult.fail("team_invalid", Map.of("problems", team.describe()));
        }
        ChampionsModule.arenas().setOpen(typeId, true);
        return ActionResult.ok("arena_opened", Map.of("type", typeId));
    }

    /**
     * Closing checks neither arena placement nor the team; a champion can always close their own
     * type's arena.
     */
    public static ActionResult closeArena(class_3222 player) {
        String typeId = ChampionsModule.champions().championTypeOf(player.method_5667());
        if (typeId == null) {
            return ActionResult.fail("error_not_champion");
        }
        ChampionsModule.arenas().setOpen(typeId, false);
        return ActionResult.ok("arena_closed", Map.of("type", typeId));
    }

    /**
     * Replaces the champion's personal ban with the parsed one and saves the champions at once.
     */
    public static ActionResult setBan(class_3222 player, String arg) {
        String typeId = ChampionsModule.champions().championTypeOf(player.method_5667());
        if (typeId == null) {
            return ActionResult.fail("error_not_champion");
        }
        if (blank(arg)) {
            return ActionResult.fail("ban_need_arg");
        }
        Ban ban = parseBan(arg);
        Champion champ = ChampionsModule.champions().get(typeId);
        champ.setPersonalBan(ban);
        ChampionsModule.champions().save();
        return ActionResult.ok("ban_set", Map.of("ban", ban.label()));
    }

    /**
     * Setting the ban to null clears it, and the snapshot then reports personalBan as an empty
     * string.
     */
    public static ActionResult clearBan(class_3222 player) {
        String typeId = ChampionsModule.champions().championTypeOf(player.method_5667());
        if (typeId == null) {
            return ActionResult.fail("error_not_champion");
        }
        Champion champ = ChampionsModule.champions().get(typeId);
        champ.setPersonalBan(null);
        ChampionsModule.champions().save();
        return ActionResult.ok("ban_cleared");
    }

    /**
     * Any player may teleport to any placed arena; there is no champion or open-arena check here.
     */
    public static ActionResult teleport(class_3222 player, String typeId) {
        if (blank(typeId)) {
            return ActionResult.fail("error_need_type");
        }
        Arena arena = ChampionsModule.arenas().get(typeId);
        if (arena == null || !arena.placed()) {
            return ActionResult.fail("error_arena_not_placed");
        }
        // A worldKey that cannot be parsed, or that resolves to no world, ends in
        // error_arena_world_missing.
        class_3218 world = resolveWorld(player, arena.worldKey());
        if (world == null) {
            return ActionResult.fail("error_arena_world_missing");
        }
        player.method_48105(world, arena.x(), arena.y(), arena.z(), Set.of(), player.method_36454(),
                player.method_36455());
        return ActionResult.ok("tp_done", Map.of("type", typeId));
    }

    /**
     * The shop's outcome is mapped to an ActionResult without placeholders.
     */
    public static ActionResult buy(class_3222 player, String itemId) {
        if (blank(itemId)) {
            return ActionResult.fail("shop_need_item");
        }
        ShopManager.BuyResult r = ChampionsModule.shop().buy(player, itemId);
        return new ActionResult(r.ok(), r.messageKey(), Map.of());
    }

    /**
     * Renders the same localized text as toast but delivers it through the player object instead
     * of a networking payload; a null player or result is ignored.
     */
    public static void feedback(class_3222 player, ActionResult result) {
        if (player == null || result == null) {
            return;
        }
        player.method_7353(class_2561.method_43470(ChampionsModule.messages()
                .get(result.messageKey(), result.placeholders())), false);
    }

    /**
     * Success and failure messages both travel as a ChampionErrorPayload; only the text differs.
     */
    private static void toast(class_3222 player, ActionResult result) {
        if (player == null || result == null) {
            return;
        }
        SynolinNetworking.sendChampionError(player,
                new ChampionErrorPayload(ChampionsProtocol.VERSION,
                        ChampionsModule.messages().get(result.messageKey(), result.placeholders())));
    }

    /**
     * Absent values are sent as empty strings or zero rather than null, so every field exists in
     * the JSON; for example, championOf is "" for a player who is not a champion.
     */
    private static String buildSnapshot(class_3222 player) {
        ChampionsConfig cfg = ChampionsModule.config();
        PlayerProfile profile = ChampionsModule.profiles()
                .get(player.method_5667(), player.method_7334().getName());

        JsonObject root = new JsonObject();
        root.addProperty("version", ChampionsProtocol.VERSION);
        root.addProperty("player", player.method_7334().getName());
        root.addProperty("points", profile.points());
        root.addProperty("weeklyPoints", profile.weeklyPoints());

        String championOf = ChampionsModule.champions().championTypeOf(player.method_5667());
        root.addProperty("championOf", championOf == null ? "" : championOf);

        String queuedIn = ChampionsModule.queue().queueOf(player.method_5667());
        root.addProperty("queuedIn", queuedIn == null ? "" : queuedIn);
        root.addProperty("queuePosition", ChampionsModule.queue().position(player.method_5667()));

        JsonArray types = new JsonArray();
        // Inactive types are skipped entirely, so the client only receives active ones.
        for (ChampionType type : cfg.types().values()) {
            if (!type.active()) {
                continue;
            }
            String id = type.id();
            Champion champ = ChampionsModule.champions().get(id);
            Arena arena = ChampionsModule.arenas().get(id);
            TypeRuleset rules = cfg.rules().effective(id);
            // Wins and losses are the viewing player's own record for this type, not the
            // champion's.
            PlayerProfile.TypeStats stats = profile.stats(id);
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("display", type.display());
            // A vacant type sends an empty champion name, vacant true and zero defenses.
            t.addProperty("champion", champ == null ? "" : championName(champ.playerUuid()));
            t.addProperty("vacant", champ == null);
            t.addProperty("defenses", champ == null ? 0 : champ.defenses());
            t.addProperty("arenaOpen", ChampionsModule.arenas().isOpen(id));
            t.addProperty("arenaPlaced", arena != null && arena.placed());
            t.addProperty("queueSize", ChampionsModule.queue().size(id));
            t.addProperty("wins", stats.wins);
            t.addProperty("losses", stats.losses);
            t.addProperty("personalBan",
                    champ == null || champ.personalBan() == null ? "" : champ.personalBan().label());
            t.addProperty("allowLegendary", rules.allowLegendary());
            t.addProperty("allowMythical", rules.allowMythical());
            t.addProperty("allowUltraBeast", rules.allowUltraBeast());
            t.addProperty("bannedSpecies", String.join(", ", rules.bannedSpecies()));
            t.addProperty("bannedMoves", String.join(", ", rules.bannedMoves()));
            t.addProperty("bannedItems", String.join(", ", rules.bannedHeldItems()));
            types.add(t);
        }
        root.add("types", types);

        JsonArray shop = new JsonArray();
        // Items that visibleTo rejects are left out, and affordable compares the player's total
        // points, not the weekly ones, with the price.
        for (ShopItem item : cfg.shop().all()) {
            if (!ChampionsModule.shop().visibleTo(player, item)) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("id", item.id());
            s.addProperty("display", item.display());
            s.addProperty("icon", item.icon());
            s.addProperty("price", item.price());
            JsonArray lore = new JsonArray();
            item.lore().forEach(lore::add);
            s.add("lore", lore);
            s.addProperty("affordable", profile.points() >= item.price());
            // An item is sold out only when it has a server-wide limit and the recorded total has
            // reached it; for example, a limit of 5 with 5 sold sends available false. Items
            // without that limit are always available.
            boolean soldOut = item.limits().hasServerTotal()
                    && ChampionsModule.shop().serverTotal(item.id()) >= item.limits().serverTotal();
            s.addProperty("available", !soldOut);
            shop.add(s);
        }
        root.add("shop", shop);

        JsonObject title = new JsonObject();
        // The cost is sent as its toString text rather than as a JSON number.
        title.addProperty("cost", cfg.title().costCobbledollars().toString());
        title.addProperty("minPoints", cfg.title().minPoints());
        title.addProperty("requiredWins", cfg.title().requiredWins());
        title.addProperty("minReignDays", cfg.title().minReignDays());
        root.add("title", title);

        return GSON.toJson(root);
    }

    /**
     * Validates against the type's effective rules plus the current champion's personal ban, or no
     * personal ban when the type has no champion.
     */
    private static TeamValidation validateOwnTeam(class_3222 player, String typeId) {
        Champion champ = ChampionsModule.champions().get(typeId);
        Ban personalBan = champ == null ? null : champ.personalBan();
        return RuleEngine.validate(player, typeId,
                ChampionsModule.config().rules().effective(typeId), personalBan);
    }

    /**
     * Prefers the cached profile name, then an online player's name, and finally the first eight
     * characters of the UUID string, for example "123e4567" for 123e4567-e89b-….
     */
    private static String championName(UUID uuid) {
        PlayerProfile p = ChampionsModule.profiles().getCached(uuid);
        if (p != null && p.name() != null) {
            return p.name();
        }
        MinecraftServer server = ChampionsModule.server();
        class_3222 online = server == null ? null
                : server.method_3760().method_14602(uuid);
        return online != null ? online.method_7334().getName() : uuid.toString().substring(0, 8);
    }

    /**
     * Splits the trimmed argument at the first run of colons or whitespace into at most two parts:
     * "pikachu:alola" and "pikachu alola" give a form ban, a lone "pikachu" gives a species ban,
     * and "a: b c" gives form a with "b c".
     */
    private static Ban parseBan(String arg) {
        String[] parts = arg.trim().split("[:\\s]+", 2);
        return parts.length == 2 ? Ban.form(parts[0], parts[1]) : Ban.species(parts[0]);
    }

    /**
     * Returns null instead of throwing when the player has no server or when worldKey cannot be
     * turned into a key; a null from the world lookup is passed through unchanged.
     */
    private static class_3218 resolveWorld(class_3222 player, String worldKey) {
        if (player.method_5682() == null) {
            return null;
        }
        try {
            class_5321<class_1937> key = class_5321.method_29179(
                    class_7924.field_41223, class_2960.method_60654(worldKey));
            return player.method_5682().method_3847(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Takes the first key present, in the order type, id, value, so {"id":"fire","value":"x"}
     * yields "fire"; blank, invalid or literal null JSON, missing keys, or a value getAsString
     * rejects all give an empty string.
     */
    private static String argOf(String json) {
        if (json == null || json.isBlank()) {
            return "";
        }
        try {
            JsonObject o = GSON.fromJson(json, JsonObject.class);
            if (o == null) {
                return "";
            }
            if (o.has("type")) {
                return o.get("type").getAsString();
            }
            if (o.has("id")) {
                return o.get("id").getAsString();
            }
            if (o.has("value")) {
                return o.get("value").getAsString();
            }
            return "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
