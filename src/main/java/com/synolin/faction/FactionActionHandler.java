/*
 * Receives a faction action from a player, dispatches it by its type string to FactionService, the
 * claim service or the snapshot builder, and then pushes fresh state back. Most mutating cases
 * resolve the caller's membership, apply the change, resend full snapshots to every online member
 * of the affected faction, and finally send the caller a snapshot tagged with the request id. Any
 * failure is turned into a FactionErrorPayload for that same request id instead of propagating.
 * Broadcast helpers look players up by UUID on the server and skip any lookup that returns null.
 */
package com.synolin.faction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;
import com.synolin.faction.model.Claim;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.network.FactionActionPayload;
import com.synolin.network.FactionErrorPayload;
import com.synolin.network.FactionOwnClaimsPayload;
import com.synolin.network.FactionSnapshotPayload;
import com.synolin.network.SynolinNetworking;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FactionActionHandler {
    private static final Gson GSON = new Gson();

    private final FactionService service;
    private final FactionSnapshotBuilder snapshots;

    public FactionActionHandler(FactionService service, FactionSnapshotBuilder snapshots) {
        this.service = service;
        this.snapshots = snapshots;
    }

    /**
     * Dispatches on payload.type(). A null type makes the switch throw NullPointerException, which
     * lands in the generic catch and is reported as an internal error. Required fields read with
     * body.get(...) and no has() check fail the same way when missing, so a body without
     * invitationId yields an "internal" error naming NullPointerException.
     */
    public void handle(class_3222 player, FactionActionPayload payload) {
        String type = payload.type();
        String reqId = payload.requestId();
        // A missing or malformed JSON body becomes an empty object, so the has() guards below fall
        // back to their defaults.
        JsonObject body = parseBody(payload.jsonPayload());

        try {
            switch (type) {
                // Changes nothing and only answers the caller with its snapshot.
                case "ready" -> sendFullSnapshot(player, reqId);

                case "action:create" -> {
                    String name = body.has("name") ? body.get("name").getAsString() : "";
                    // Locale.ROOT keeps the upper-casing independent of the server's default
                    // locale, so "abc" is stored as "ABC".
                    String tag = body.has("tag") ? body.get("tag").getAsString().toUpperCase(Locale.ROOT) : "";
                    service.createFaction(player.method_5667(), player.method_7334().getName(), name, tag);
                    // The caller gets an untagged snapshot from this broadcast, then the one
                    // tagged with reqId below.
                    broadcastAffected(player.method_5682(), Set.of(player.method_5667())); // leader's own snapshot
                    sendFullSnapshot(player, reqId);
                }

                case "action:invite" -> {
                    String targetName = body.has("targetName") ? body.get("targetName").getAsString() : "";
                    // A null result for the given name is reported as NOT_FOUND before the service
                    // is called.
                    var target = player.method_5682().method_3760().method_14566(targetName);
                    if (target == null) throw new FactionException(FactionError.NOT_FOUND, "player offline");
                    service.invite(player.method_5667(), player.method_7334().getName(),
                            target.method_5667(), target.method_7334().getName());
                    // Both inviter and invitee are refreshed, each only if found on the server.
                    broadcastAffected(player.method_5682(), Set.of(player.method_5667(), target.method_5667()));
                    sendFullSnapshot(player, reqId);
                }

                case "action:acceptInvite" -> {
                    // An id that is not a valid UUID makes UUID.fromString throw
                    // IllegalArgumentException, which is reported as an internal error rather than
                    // a FactionError.
                    UUID invId = UUID.fromString(body.get("invitationId").getAsString());
                    Membership ms = service.acceptInvite(player.method_5667(), player.method_7334().getName(), invId);
                    // The faction comes from the returned Membership rather than
                    // requireMembership, so the new member is refreshed along with the rest.
                    broadcastAll(player.method_5682(), ms.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:denyInvite" -> {
                    UUID invId = UUID.fromString(body.get("invitationId").getAsString());
                    // Only the caller is refreshed; no faction members are notified of the denial.
                    service.denyInvite(player.method_5667(), invId);
                    sendFullSnapshot(player, reqId);
                }

                case "action:cancelInvite" -> {
                    UUID invId = UUID.fromString(body.get("invitationId").getAsString());
                    service.cancelInvite(player.method_5667(), player.method_7334().getName(), invId);
                    // Looked up after the service call, unlike the other cases, so an error from
                    // cancelInvite is reported before any NOT_MEMBER check.
                    Membership mine = requireMembership(player);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:kick" -> {
                    UUID targetUuid = UUID.fromString(body.get("playerUuid").getAsString());
                    // The faction id is captured before the kick so the members can still be
                    // broadcast to afterwards.
                    Membership mine = requireMembership(player);
                    service.kick(player.method_5667(), player.method_7334().getName(), targetUuid);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    // The broadcast goes to the faction's listed members, so the kicked player is
                    // refreshed separately, if found.
                    notifyPlayerIfOnline(player.method_5682(), targetUuid, null);
                    sendFullSnapshot(player, reqId);
                }

                case "action:leave" -> {
                    String confirm = body.has("confirmText") ? body.get("confirmText").getAsString() : "";
                    Membership mine = requireMembership(player);
                    // The check follows requireMembership, so a player without a faction gets
                    // NOT_MEMBER rather than CONFIRM_REQUIRED. Only the exact text "YES" passes,
                    // so "yes" is rejected.
                    if (!"YES".equals(confirm)) throw new FactionException(FactionError.CONFIRM_REQUIRED);
                    // The faction id is captured before leaving, because requireMembership would
                    // throw afterwards. The broadcast then reaches the remaining members.
                    UUID factionId = mine.faction().id();
                    service.leave(player.method_5667());
                    broadcastAll(player.method_5682(), factionId);
                    sendFullSnapshot(player, reqId);
                }

                // Same pattern as the other rank and member actions: membership is resolved first,
                // and its faction id is reused for the broadcast after the service applies the
                // change.
                case "action:setRank" -> {
                    UUID targetUuid = UUID.fromString(body.get("playerUuid").getAsString());
                    UUID rankId = UUID.fromString(body.get("rankId").getAsString());
                    Membership mine = requireMembership(player);
                    service.setRank(player.method_5667(), player.method_7334().getName(), targetUuid, rankId);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:promote" -> {
                    UUID targetUuid = UUID.fromString(body.get("playerUuid").getAsString());
                    Membership mine = requireMembership(player);
                    service.promote(player.method_5667(), player.method_7334().getName(), targetUuid);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:demote" -> {
                    UUID targetUuid = UUID.fromString(body.get("playerUuid").getAsString());
                    Membership mine = requireMembership(player);
                    service.demote(player.method_5667(), player.method_7334().getName(), targetUuid);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:editGuild" -> {
                    // Absent fields and explicit JSON nulls both become null; what null means is
                    // decided by editGuild.
                    String desc = body.has("description") && !body.get("description").isJsonNull()
                            ? body.get("description").getAsString() : null;
                    String motd = body.has("motd") && !body.get("motd").isJsonNull()
                            ? body.get("motd").getAsString() : null;
                    String logo = body.has("logoUrl") && !body.get("logoUrl").isJsonNull()
                            ? body.get("logoUrl").getAsString() : null;
                    // Boxed so that a null cap stays distinct from 0.
                    Integer cap = body.has("memberCap") && !body.get("memberCap").isJsonNull()
                            ? body.get("memberCap").getAsInt() : null;
                    Membership mine = requireMembership(player);
                    service.editGuild(player.method_5667(), player.method_7334().getName(), desc, motd, logo, cap);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:upsertRank" -> {
                    // A missing or JSON-null rankId is passed on as null.
                    UUID rankId = body.has("rankId") && !body.get("rankId").isJsonNull()
                            ? UUID.fromString(body.get("rankId").getAsString()) : null;
                    // name and position have no defaults, so leaving either out fails with an
                    // internal error.
                    String name = body.get("name").getAsString();
                    int position = body.get("position").getAsInt();
                    // Unknown permission ids are dropped silently through the empty Optional, so a
                    // list with one known and one unknown id yields a one-element set; EnumSet
                    // also ignores duplicates.
                    Set<Permission> perms = EnumSet.noneOf(Permission.class);
                    if (body.has("permissions")) {
                        body.getAsJsonArray("permissions").forEach(j ->
                                Permission.fromId(j.getAsString()).ifPresent(perms::add));
                    }
                    Membership mine = requireMembership(player);
                    service.upsertRank(player.method_5667(), player.method_7334().getName(), rankId, name, position, perms);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:deleteRank" -> {
                    UUID rankId = UUID.fromString(body.get("rankId").getAsString());
                    Membership mine = requireMembership(player);
                    service.deleteRank(player.method_5667(), player.method_7334().getName(), rankId);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:reorderRanks" -> {
                    java.util.List<UUID> order = new java.util.ArrayList<>();
                    // The client's order is kept as given. A missing orderedRankIds array makes
                    // getAsJsonArray return null, and the forEach then throws.
                    body.getAsJsonArray("orderedRankIds").forEach(j -> order.add(UUID.fromString(j.getAsString())));
                    Membership mine = requireMembership(player);
                    service.reorderRanks(player.method_5667(), player.method_7334().getName(), order);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:transfer" -> {
                    UUID newLeader = UUID.fromString(body.get("newLeaderUuid").getAsString());
                    // The confirmation text is handed to the service as sent; unlike leave,
                    // nothing checks it here.
                    String confirm = body.has("confirmText") ? body.get("confirmText").getAsString() : "";
                    Membership mine = requireMembership(player);
                    service.transfer(player.method_5667(), player.method_7334().getName(), newLeader, confirm);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:disband" -> {
                    String confirm = body.has("confirmText") ? body.get("confirmText").getAsString() : "";
                    Membership mine = requireMembership(player);
                    // Member UUIDs are collected before disband, while the faction's members can
                    // still be listed from the store.
                    Set<UUID> membersBefore = new HashSet<>();
                    for (Member m : FactionModule.store().listMembers(mine.faction().id())) membersBefore.add(m.playerUuid());
                    service.disband(player.method_5667(), player.method_7334().getName(), confirm);
                    // Claim data is refreshed and sent before the full snapshots go out to the
                    // same former members.
                    afterDisband(player.method_5682(), membersBefore);
                    broadcastAffected(player.method_5682(), membersBefore);
                    sendFullSnapshot(player, reqId);
                }

                case "action:auditPage" -> {
                    // Paging answers only the caller; nothing is broadcast.
                    int page = body.has("page") ? body.get("page").getAsInt() : 0;
                    sendSnapshotWithAuditPage(player, reqId, page);
                }

                case "action:claimBuy" -> {
                    // A missing quantity is passed as 0, and the claim service handles whether
                    // that is acceptable.
                    int qty = body.has("quantity") ? body.get("quantity").getAsInt() : 0;
                    Membership mine = requireMembership(player);
                    FactionModule.claimService().purchase(player, qty);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:claimChunk" -> {
                    Membership mine = requireMembership(player);
                    String world = player.method_51469().method_27983().method_29177().toString();
                    // Shifting right by 4 divides by 16 rounding toward negative infinity, so 37
                    // maps to 2 and -1 maps to -1, where integer division would give 0.
                    int cx = player.method_24515().method_10263() >> 4;
                    int cz = player.method_24515().method_10260() >> 4;
                    FactionModule.claimService().purchaseAndClaim(player, world, cx, cz);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    // Besides the snapshots, members get the updated own-claims list, since
                    // claiming changes it.
                    broadcastOwnClaims(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:bankDeposit" -> {
                    Membership mine = requireMembership(player);
                    // The amount must be present; parseBigInt accepts it as a JSON string or
                    // number.
                    java.math.BigInteger amt = parseBigInt(body, "amount");
                    service.bankDeposit(player, FactionModule.economy(), amt);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:bankWithdraw" -> {
                    Membership mine = requireMembership(player);
                    java.math.BigInteger amt = parseBigInt(body, "amount");
                    service.bankWithdraw(player, FactionModule.economy(), amt);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                case "action:unclaimChunk" -> {
                    Membership mine = requireMembership(player);
                    // world, chunkX and chunkZ each fall back to the caller's current position on
                    // their own, so a body with only chunkX pairs it with the caller's current
                    // chunk Z.
                    String world = body.has("world") ? body.get("world").getAsString()
                            : player.method_51469().method_27983().method_29177().toString();
                    int cx = body.has("chunkX") ? body.get("chunkX").getAsInt()
                            : player.method_24515().method_10263() >> 4;
                    int cz = body.has("chunkZ") ? body.get("chunkZ").getAsInt()
                            : player.method_24515().method_10260() >> 4;
                    FactionModule.claimService().unclaimChunk(player, world, cx, cz);
                    broadcastAll(player.method_5682(), mine.faction().id());
                    broadcastOwnClaims(player.method_5682(), mine.faction().id());
                    sendFullSnapshot(player, reqId);
                }

                // Nothing is sent back, not even an error.
                case "close" -> {}

                default -> throw new FactionException(FactionError.NOT_FOUND, "unknown action type: " + type);
            }
        } catch (FactionException fe) {
            // The error's code is sent; the message falls back to the code only when null, which
            // the one-argument constructor never yields because it sets the code as the message.
            SynolinNetworking.sendFactionError(player,
                    new FactionErrorPayload(reqId, fe.error().code(),
                            fe.getMessage() == null ? fe.error().code() : fe.getMessage()));
        } catch (Exception e) {
            // Any other exception is logged with its stack trace, and the client sees only its
            // simple class name.
            SynolinMod.LOGGER.error("[PokéTopia] Faction action failed: {}", type, e);
            SynolinNetworking.sendFactionError(player,
                    new FactionErrorPayload(reqId, "internal", e.getClass().getSimpleName()));
        }
    }

    /**
     * Reads a JSON string into a BigInteger of any size, and any other element through getAsLong,
     * so large amounts are only exact when sent as strings. A NumberFormatException becomes a
     * FactionException that quotes the raw element; other exceptions from getAsLong are left to
     * the generic catch in handle.
     */
    private static java.math.BigInteger parseBigInt(JsonObject body, String key) {
        if (!body.has(key) || body.get(key).isJsonNull()) {
            throw new FactionException(FactionError.INVALID_NAME, "missing " + key);
        }
        com.google.gson.JsonElement el = body.get(key);
        try {
            return el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()
                    ? new java.math.BigInteger(el.getAsString())
                    : java.math.BigInteger.valueOf(el.getAsLong());
        } catch (NumberFormatException e) {
            throw new FactionException(FactionError.INVALID_NAME, "invalid " + key + ": " + el);
        }
    }

    /**
     * Throws NOT_MEMBER when the player has no faction; callers mostly use the result for its
     * faction id.
     */
    private Membership requireMembership(class_3222 player) {
        return FactionModule.findMembership(player.method_5667())
                .orElseThrow(() -> new FactionException(FactionError.NOT_MEMBER));
    }

    /**
     * Blank, unparsable or non-object JSON (such as an array) all become an empty object instead
     * of an error.
     */
    private JsonObject parseBody(String json) {
        if (json == null || json.isBlank()) return new JsonObject();
        try {
            var parsed = JsonParser.parseString(json);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * Builds with audit page 0; sendSnapshotWithAuditPage is the variant that picks another page.
     */
    public void sendFullSnapshot(class_3222 player, String reqId) {
        String json = snapshots.buildFull(player, 0);
        SynolinNetworking.sendFactionSnapshot(player, new FactionSnapshotPayload("full", json, reqId));
    }

    public void sendSnapshotWithAuditPage(class_3222 player, String reqId, int auditPage) {
        String json = snapshots.buildFull(player, auditPage);
        SynolinNetworking.sendFactionSnapshot(player, new FactionSnapshotPayload("full", json, reqId));
    }

    /**
     * Builds a view of the target faction for the viewer and sends it with no request id.
     */
    public void sendReadOnlySnapshot(class_3222 viewer, Faction target) {
        String json = snapshots.buildForViewer(viewer, target);
        SynolinNetworking.sendFactionSnapshot(viewer, new FactionSnapshotPayload("full", json, null));
    }

    /**
     * A null player is ignored, and a player without a faction is sent an empty list.
     */
    public void sendOwnClaims(class_3222 player) {
        if (player == null) return;
        java.util.Optional<Membership> ms = FactionModule.findMembership(player.method_5667());
        if (ms.isEmpty()) {
            SynolinNetworking.sendFactionOwnClaims(player, new FactionOwnClaimsPayload(java.util.List.of()));
            return;
        }
        // Each claim is reduced to its world and chunk coordinates for the payload.
        java.util.List<Claim> owned = FactionModule.claimService().listClaims(ms.get().faction().id());
        java.util.List<FactionOwnClaimsPayload.ChunkRef> refs = new java.util.ArrayList<>(owned.size());
        for (Claim c : owned) {
            refs.add(new FactionOwnClaimsPayload.ChunkRef(c.world(), c.chunkX(), c.chunkZ()));
        }
        SynolinNetworking.sendFactionOwnClaims(player, new FactionOwnClaimsPayload(refs));
    }

    /**
     * After a disband, from the menu or the admin command: the claim cache is refilled from the store, and the
     * former members who are online get their (now empty) claim list.
     */
    public void afterDisband(MinecraftServer server, Collection<UUID> formerMembers) {
        FactionModule.claimService().warmCache();
        // A null lookup result is skipped by the null check in sendOwnClaims.
        for (UUID u : formerMembers) sendOwnClaims(server.method_3760().method_14602(u));
    }

    /**
     * A null server or faction id does nothing; otherwise each member the server lookup finds gets
     * the faction's claim list.
     */
    public void broadcastOwnClaims(MinecraftServer server, UUID factionId) {
        if (server == null || factionId == null) return;
        for (Member m : FactionModule.store().listMembers(factionId)) {
            class_3222 p = server.method_3760().method_14602(m.playerUuid());
            if (p != null) sendOwnClaims(p);
        }
    }

    /**
     * Broadcast snapshots carry a null request id, so they are not tied to any pending request;
     * players the lookup does not find are skipped.
     */
    public void broadcastAffected(MinecraftServer server, Collection<UUID> playerUuids) {
        if (server == null) return;
        for (UUID uuid : playerUuids) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) sendFullSnapshot(p, null);
        }
    }

    public void broadcastAll(MinecraftServer server, UUID factionId) {
        if (server == null) return;
        // Members are gathered into a set so a player listed twice gets one snapshot.
        java.util.List<Member> members = FactionModule.store().listMembers(factionId);
        Set<UUID> uuids = new HashSet<>();
        for (Member m : members) uuids.add(m.playerUuid());
        broadcastAffected(server, uuids);
    }

    /**
     * Sends one untagged snapshot to the given player if the server lookup finds them.
     */
    private void notifyPlayerIfOnline(MinecraftServer server, UUID uuid, String ignored) {
        if (server == null) return;
        class_3222 p = server.method_3760().method_14602(uuid);
        if (p != null) sendFullSnapshot(p, null);
    }

}
