/*
 * Turns faction state from the store into a JSON string for a player. buildFull serves the
 * viewer's own faction, or a mostly empty shape with incoming invites when the viewer has no
 * faction. buildForViewer serves another faction with its private fields blanked. Both fill
 * ordered maps, share private helpers for invites, the permission catalog and online players, and
 * serialize with one Gson instance. buildFull also pages the audit log, adds claim data from
 * FactionModule's static ClaimService when one exists, and caps each audit details string and the
 * whole JSON by length.
 */
package com.synolin.faction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.model.AuditEntry;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Invitation;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.model.Rank;
import com.synolin.faction.store.FactionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Builds the JSON snapshot of faction state. Pure read of the store; never mutates.
 *
 * <p>If the full snapshot exceeds 30 000 characters the audit list is dropped
 * and a {@code "truncatedDueToSize": true} flag is added.
 */
public final class FactionSnapshotBuilder {

    /**
     * serializeNulls makes a null value still appear under its key, so a viewer with no faction
     * gets "faction": null rather than a missing key.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int AUDIT_PAGE_SIZE = 50;
    /**
     * Compared against the length of the serialized string in chars.
     */
    private static final int MAX_SNAPSHOT_CHARS = 30_000;
    /**
     * Details strings longer than this are replaced outright rather than cut, so a partial JSON
     * fragment is never emitted.
     */
    private static final int MAX_AUDIT_DETAILS_CHARS = 512;

    private final FactionStore store;
    private final FactionsConfig config;

    public FactionSnapshotBuilder(FactionStore store, FactionsConfig config) {
        this.store = store;
        this.config = config;
    }

    /** Full snapshot for the viewer's own faction. */
    public String buildFull(class_3222 viewer, int auditPage) {
        // LinkedHashMap keeps the key order in the output and, unlike Map.of, accepts the null
        // faction value below.
        Map<String, Object> snap = new LinkedHashMap<>();
        snap.put("player", Map.of(
                "uuid", viewer.method_5667().toString(),
                "name", viewer.method_7334().getName()
        ));

        Optional<Membership> mineOpt = store.findMembership(viewer.method_5667());
        // A player without a faction still gets the same top-level keys, apart from claims. These
        // hold empty lists and an audit block of page 0 with 0 pages.
        if (mineOpt.isEmpty()) {
            snap.put("faction", null);
            snap.put("ranks", List.of());
            snap.put("members", List.of());
            snap.put("invitesIncoming", incomingInvites(viewer.method_5667()));
            snap.put("invitesOutgoing", List.of());
            snap.put("audit", Map.of("entries", List.of(), "page", 0, "totalPages", 0));
            snap.put("catalog", catalog());
            return GSON.toJson(snap);
        }

        Membership mine = mineOpt.get();
        Faction f = mine.faction();
        List<Rank> ranks = store.listRanks(f.id());
        List<Member> members = store.listMembers(f.id());
        // Collected once, so each member's online flag is a set lookup rather than a scan of the
        // player list.
        Set<UUID> onlineUuids = onlinePlayers(viewer.method_5682());
        Map<UUID, String> rankNameById = new HashMap<>();
        // Lets a member whose rankId matches none of this faction's ranks show "?" instead of
        // failing.
        for (Rank r : ranks) rankNameById.put(r.id(), r.name());

        Map<String, Object> factionDto = new LinkedHashMap<>();
        factionDto.put("id", f.id().toString());
        factionDto.put("name", f.name());
        factionDto.put("tag", f.tag());
        factionDto.put("description", f.description() == null ? "" : f.description());
        factionDto.put("motd", f.motd() == null ? "" : f.motd());
        factionDto.put("logoUrl", f.logoUrl() == null ? "" : f.logoUrl());
        // A null cap for this faction falls back to the configured default.
        factionDto.put("memberCap", f.memberCap() == null ? config.defaultMemberCap() : f.memberCap());
        factionDto.put("createdAt", f.createdAt());
        factionDto.put("myRankId", mine.rank().id().toString());
        factionDto.put("myPermissions", mine.rank().permissions().stream().map(Permission::id).toList());
        factionDto.put("bankBalance", store.getBankBalance(f.id()).toString());
        snap.put("faction", factionDto);

        List<Map<String, Object>> rankDtos = new ArrayList<>();
        for (Rank r : ranks) {
            // Map.of rejects null keys and values, so every field read here must be non-null or
            // the build throws.
            rankDtos.add(Map.of(
                    "id", r.id().toString(),
                    "position", r.position(),
                    "name", r.name(),
                    "isLeader", r.isLeader(),
                    "permissions", r.permissions().stream().map(Permission::id).toList()
            ));
        }
        snap.put("ranks", rankDtos);

        List<Map<String, Object>> memberDtos = new ArrayList<>();
        for (Member m : members) {
            memberDtos.add(Map.of(
                    "uuid", m.playerUuid().toString(),
                    "name", m.playerName(),
                    "rankId", m.rankId().toString(),
                    "rankName", rankNameById.getOrDefault(m.rankId(), "?"),
                    "joinedAt", m.joinedAt(),
                    "online", onlineUuids.contains(m.playerUuid())
            ));
        }
        snap.put("members", memberDtos);

        snap.put("invitesIncoming", incomingInvites(viewer.method_5667()));
        snap.put("invitesOutgoing", outgoingInvites(f.id()));

        int totalAudit = store.countAuditEntries(f.id());
        // Ceiling division with a floor of one page: 0 entries gives 1 page, 50 gives (50 + 49) /
        // 50 = 1, and 101 gives (101 + 49) / 50 = 3.
        int totalPages = Math.max(1, (totalAudit + AUDIT_PAGE_SIZE - 1) / AUDIT_PAGE_SIZE);
        // auditPage goes to the store as given and is echoed back unchanged in the audit block.
        List<AuditEntry> entries = store.listAuditEntries(f.id(), auditPage, AUDIT_PAGE_SIZE);
        List<Map<String, Object>> auditDtos = new ArrayList<>();
        for (AuditEntry e : entries) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", e.id().toString());
            row.put("createdAt", e.createdAt());
            row.put("actorName", e.actorName());
            row.put("actionType", e.actionType());
            row.put("targetName", e.targetName() == null ? "" : e.targetName());
            // Details stay a Java string, so Gson writes them as a quoted JSON string rather than
            // as a nested object.
            String details = e.detailsJson() == null ? "{}" : e.detailsJson();
            if (details.length() > MAX_AUDIT_DETAILS_CHARS) {
                // For example, an 800-char details string becomes
                // {"truncated":true,"originalLength":800}.
                details = "{\"truncated\":true,\"originalLength\":" + details.length() + "}";
            }
            row.put("details", details);
            auditDtos.add(row);
        }
        // Kept as a mutable LinkedHashMap rather than Map.of because the size check at the end
        // rewrites its entries.
        Map<String, Object> auditBlock = new LinkedHashMap<>();
        auditBlock.put("entries", auditDtos);
        auditBlock.put("page", auditPage);
        auditBlock.put("totalPages", totalPages);
        snap.put("audit", auditBlock);

        ClaimService claimSvc =
                com.synolin.faction.FactionModule.claimService();
        // ClaimService comes from the module's static accessor, so the claims key is left out when
        // the module has not built one.
        if (claimSvc != null) {
            com.synolin.faction.model.ClaimBalance bal = claimSvc.balance(f.id());
            List<com.synolin.faction.model.Claim> owned = claimSvc.listClaims(f.id());
            List<Map<String, Object>> claimDtos = new ArrayList<>();
            for (com.synolin.faction.model.Claim c : owned) {
                claimDtos.add(Map.of(
                        "world", c.world(),
                        "chunkX", c.chunkX(),
                        "chunkZ", c.chunkZ(),
                        "claimedAt", c.claimedAt()
                ));
            }
            // nextPrice is priced from the total ever purchased, not from the count still
            // available, and is sent as a string.
            snap.put("claims", Map.of(
                    "available", bal.available(),
                    "totalPurchased", bal.totalPurchased(),
                    "owned", claimDtos,
                    "nextPrice", claimSvc.priceForNext(bal.totalPurchased()).toString(),
                    "enabledWorlds", config.claims().enabledWorlds(),
                    "currency", com.synolin.faction.FactionModule.economy().currencyName()
            ));
        }

        snap.put("catalog", catalog());

        String json = GSON.toJson(snap);
        // Only the audit entries are given up: the same map is serialized again with the entries
        // emptied and a truncatedDueToSize flag added.
        if (json.length() > MAX_SNAPSHOT_CHARS) {
            // Drop audit, mark truncated.
            auditBlock.put("entries", List.of());
            auditBlock.put("truncatedDueToSize", true);
            json = GSON.toJson(snap);
        }
        return json;
    }

    /** Read-only view of a target faction. */
    public String buildForViewer(class_3222 viewer, Faction target) {
        Map<String, Object> snap = new LinkedHashMap<>();
        // Marks another faction's view. The keys mirror buildFull, but the viewer's rank, the
        // permissions and the bank balance are blanked and no claims section is added.
        snap.put("readOnly", true);
        snap.put("player", Map.of(
                "uuid", viewer.method_5667().toString(),
                "name", viewer.method_7334().getName()
        ));
        List<Rank> ranks = store.listRanks(target.id());
        List<Member> members = store.listMembers(target.id());
        Set<UUID> onlineUuids = onlinePlayers(viewer.method_5682());
        Map<UUID, String> rankNameById = new HashMap<>();
        for (Rank r : ranks) rankNameById.put(r.id(), r.name());

        Map<String, Object> factionDto = new LinkedHashMap<>();
        factionDto.put("id", target.id().toString());
        factionDto.put("name", target.name());
        factionDto.put("tag", target.tag());
        factionDto.put("description", target.description() == null ? "" : target.description());
        factionDto.put("motd", target.motd() == null ? "" : target.motd());
        factionDto.put("logoUrl", target.logoUrl() == null ? "" : target.logoUrl());
        factionDto.put("memberCap", target.memberCap() == null ? config.defaultMemberCap() : target.memberCap());
        factionDto.put("createdAt", target.createdAt());
        factionDto.put("myRankId", "");
        factionDto.put("myPermissions", List.of());
        // Always the string "0" here, so the faction's real bank amount is not shown.
        factionDto.put("bankBalance", "0");
        snap.put("faction", factionDto);

        List<Map<String, Object>> rankDtos = new ArrayList<>();
        for (Rank r : ranks) {
            // Ranks are listed with empty permission lists, so outsiders see the rank structure
            // without its permission sets.
            rankDtos.add(Map.of(
                    "id", r.id().toString(),
                    "position", r.position(),
                    "name", r.name(),
                    "isLeader", r.isLeader(),
                    "permissions", List.of()
            ));
        }
        snap.put("ranks", rankDtos);

        List<Map<String, Object>> memberDtos = new ArrayList<>();
        for (Member m : members) {
            memberDtos.add(Map.of(
                    "uuid", m.playerUuid().toString(),
                    "name", m.playerName(),
                    "rankId", m.rankId().toString(),
                    "rankName", rankNameById.getOrDefault(m.rankId(), "?"),
                    "joinedAt", m.joinedAt(),
                    "online", onlineUuids.contains(m.playerUuid())
            ));
        }
        snap.put("members", memberDtos);

        // Invites and the audit log are never filled in for this view.
        snap.put("invitesIncoming", List.of());
        snap.put("invitesOutgoing", List.of());
        snap.put("audit", Map.of("entries", List.of(), "page", 0, "totalPages", 0));
        snap.put("catalog", catalog());
        return GSON.toJson(snap);
    }

    private List<Map<String, Object>> incomingInvites(UUID playerUuid) {
        List<Invitation> invs = store.listInvitationsForPlayer(playerUuid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Invitation i : invs) {
            // Skips an invitation whose faction can no longer be found, rather than failing the
            // whole snapshot.
            Faction inviting = store.findFactionById(i.factionId()).orElse(null);
            if (inviting == null) continue;
            out.add(Map.of(
                    "id", i.id().toString(),
                    "factionId", inviting.id().toString(),
                    "factionName", inviting.name(),
                    "factionTag", inviting.tag(),
                    "inviterUuid", i.inviterUuid().toString(),
                    "createdAt", i.createdAt(),
                    "expiresAt", i.expiresAt()
            ));
        }
        return out;
    }

    /**
     * Unlike incoming invites, each target here is identified only by UUID, with no name lookup.
     */
    private List<Map<String, Object>> outgoingInvites(UUID factionId) {
        List<Invitation> invs = store.listInvitationsForFaction(factionId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Invitation i : invs) {
            out.add(Map.of(
                    "id", i.id().toString(),
                    "targetUuid", i.targetUuid().toString(),
                    "createdAt", i.createdAt(),
                    "expiresAt", i.expiresAt(),
                    "inviterUuid", i.inviterUuid().toString()
            ));
        }
        return out;
    }

    /**
     * Lists the id of each Permission value and is built fresh on every call.
     */
    private Map<String, Object> catalog() {
        List<String> perms = new ArrayList<>();
        for (Permission p : Permission.values()) perms.add(p.id());
        return Map.of("permissions", perms);
    }

    /**
     * Gathers the UUIDs from the server's player collection so the member rows can mark who is
     * online.
     */
    private static Set<UUID> onlinePlayers(MinecraftServer server) {
        Set<UUID> out = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            out.add(p.method_5667());
        }
        return out;
    }
}
