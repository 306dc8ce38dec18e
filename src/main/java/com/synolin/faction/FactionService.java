/*
 * Enforces the rules of player factions (creation, invitations, membership, ranks, the shared
 * bank, guild settings, home point and admin overrides) and delegates persistence to a
 * FactionStore. Most player actions follow the same path: resolve the actor's Membership, check a
 * rank Permission or leader status, validate the target against the actor's faction and rank
 * position, then write the change and an audit entry. Multi-step writes run inside
 * store.inTransaction so that the change and its audit row commit together. Rank order is numeric:
 * a lower position number is a higher rank. Timestamps all come from the injected clock.
 */
package com.synolin.faction;

import com.google.gson.Gson;
import com.synolin.economy.EconomyService;
import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.FactionHome;
import com.synolin.faction.model.Invitation;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.model.Rank;
import com.synolin.faction.store.FactionStore;
import com.synolin.faction.store.StoreException;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.regex.Pattern;

import net.minecraft.class_3222;

public final class FactionService {
    /**
     * A single shared Gson instance turns the small detail maps of each audit entry into JSON
     * strings.
     */
    private static final Gson GSON = new Gson();

    private final FactionStore store;
    private final FactionsConfig config;
    /**
     * Supplies "now" for audit entries and invitation timestamps. Its values are treated as
     * milliseconds, because the invitation TTL in seconds is multiplied by 1000 before being added
     * to them.
     */
    private final LongSupplier clock;
    /**
     * Name and tag checks use matches(), so these patterns must cover the whole string, not just
     * part of it.
     */
    private final Pattern nameRegex;
    private final Pattern tagRegex;

    public FactionService(FactionStore store, FactionsConfig config, LongSupplier clock) {
        this.store = store;
        this.config = config;
        this.clock = clock;
        // The config patterns are compiled once, here. A malformed regex in the config therefore
        // fails at construction rather than on the first create or rename.
        this.nameRegex = Pattern.compile(config.nameRegex());
        this.tagRegex = Pattern.compile(config.tagRegex());
    }

    // ---- helpers ----

    private Membership requireMembership(UUID playerUuid) {
        // Every actor-based operation starts here. A player with no membership row gets NOT_MEMBER
        // before any permission or target check runs.
        return store.findMembership(playerUuid)
            .orElseThrow(() -> new FactionException(FactionError.NOT_MEMBER));
    }

    private void requirePerm(Membership ms, Permission p) {
        // The permission set lives on the rank, not the member, so changing a rank's permissions
        // affects every member who holds it.
        if (!ms.rank().has(p)) throw new FactionException(FactionError.PERM_DENIED);
    }

    // ---- guild CRUD ----

    public Membership createFaction(UUID creatorUuid, String creatorName, String name, String tag) {
        // Cheap format checks come first. Then come the membership and uniqueness lookups, and the
        // insert runs only after all of them pass.
        if (!nameRegex.matcher(name).matches()) throw new FactionException(FactionError.INVALID_NAME);
        if (!tagRegex.matcher(tag).matches()) throw new FactionException(FactionError.INVALID_TAG);
        if (store.findMembership(creatorUuid).isPresent())
            throw new FactionException(FactionError.ALREADY_MEMBER);
        // Name uniqueness is checked case-insensitively through the lowercased form. Tags are
        // looked up exactly as given.
        String nameLower = name.toLowerCase(Locale.ROOT);
        if (store.findFactionByNameLower(nameLower).isPresent())
            throw new FactionException(FactionError.NAME_TAKEN);
        if (store.findFactionByTag(tag).isPresent())
            throw new FactionException(FactionError.TAG_TAKEN);

        long now = clock.getAsLong();
        Membership ms;
        try {
            // One store call creates the faction, its seed ranks and the creator's membership, and
            // returns that membership.
            ms = store.insertFactionWithSeedAndCreator(name, tag, creatorUuid, creatorName, now);
        } catch (StoreException e) {
            // If the insert fails because another faction claimed the name or tag after the
            // pre-checks, these re-lookups turn the store error into the matching
            // FactionException. Any other store failure is rethrown unchanged.
            if (store.findFactionByNameLower(nameLower).isPresent())
                throw new FactionException(FactionError.NAME_TAKEN);
            if (store.findFactionByTag(tag).isPresent())
                throw new FactionException(FactionError.TAG_TAKEN);
            throw e;
        }
        // The audit entry is written only after a successful insert, so a failed create leaves no
        // CREATE row.
        store.insertAuditEntry(ms.faction().id(), now, creatorUuid, creatorName, "CREATE",
            null, null, GSON.toJson(Map.of("name", name, "tag", tag)));
        return ms;
    }

    // ---- invitations ----

    public Invitation invite(UUID actorUuid, String actorName, UUID targetUuid, String targetName) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.INVITE);
        if (store.findMembership(targetUuid).isPresent())
            throw new FactionException(FactionError.ALREADY_MEMBER);
        // A faction-specific cap overrides the config default. For example, a cap of 20 with 20
        // current members rejects the invite with CAP_REACHED.
        int memberCap = ms.faction().memberCap() != null ? ms.faction().memberCap() : config.defaultMemberCap();
        if (store.listMembers(ms.faction().id()).size() >= memberCap)
            throw new FactionException(FactionError.CAP_REACHED);

        long now = clock.getAsLong();
        // The expiry is in the clock's units. For example, a TTL of 600 seconds at now=1_000_000
        // gives expires=1_600_000.
        long expires = now + ((long) config.invitationTtlSeconds()) * 1000L;

        // Any earlier invitation from this faction to the same player is deleted first, so a
        // re-invite replaces it and resets the expiry.
        store.findInvitation(ms.faction().id(), targetUuid).ifPresent(inv ->
            store.deleteInvitation(inv.id()));

        UUID id = store.insertInvitation(ms.faction().id(), targetUuid, actorUuid, now, expires);
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "INVITE",
            targetUuid, targetName, GSON.toJson(Map.of("invitationId", id.toString(), "expiresAt", expires)));
        return new Invitation(id, ms.faction().id(), targetUuid, actorUuid, now, expires);
    }

    /**
     * Before the player can join, this checks in order: not already a member, invitation belongs
     * to this player, not expired, faction exists, and the cap still has room.
     */
    public Membership acceptInvite(UUID playerUuid, String playerName, UUID invitationId) {
        if (store.findMembership(playerUuid).isPresent())
            throw new FactionException(FactionError.ALREADY_MEMBER);

        // The invitation is searched only among those addressed to this player. An id belonging to
        // someone else's invitation therefore gives NOT_FOUND.
        Invitation inv = store.listInvitationsForPlayer(playerUuid).stream()
            .filter(i -> i.id().equals(invitationId)).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));

        long now = clock.getAsLong();
        // An expired invitation is removed before EXPIRED is thrown, so a retry then gets
        // NOT_FOUND.
        if (inv.isExpired(now)) {
            store.deleteInvitation(inv.id());
            throw new FactionException(FactionError.EXPIRED);
        }

        Faction faction = store.findFactionById(inv.factionId())
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        // The cap is checked again at accept time because other invitations may have been accepted
        // since this one was sent.
        int memberCap = faction.memberCap() != null ? faction.memberCap() : config.defaultMemberCap();
        if (store.listMembers(faction.id()).size() >= memberCap)
            throw new FactionException(FactionError.CAP_REACHED);

        // Pick "Membre" rank by name, fall back to the non-leader rank with the lowest position.
        List<Rank> ranksAll = store.listRanks(faction.id());
        // For example, with ranks Leader, Officier (position 1) and Recrue (position 2) and no
        // "Membre", the new member gets Officier. If only the leader rank exists, an
        // IllegalStateException is thrown instead of a FactionException.
        Rank defaultRank = ranksAll.stream()
            .filter(r -> "Membre".equalsIgnoreCase(r.name()))
            .findFirst()
            .orElseGet(() -> ranksAll.stream()
                .filter(r -> !r.isLeader())
                .min(Comparator.comparingInt(Rank::position))
                .orElseThrow(() -> new IllegalStateException("no non-leader rank")));

        // The member insert, the invitation removal and the audit row share one transaction. The
        // returned Membership is built from values already in hand rather than read back from the
        // store.
        return store.inTransaction(s -> {
            store.insertMember(playerUuid, faction.id(), defaultRank.id(), playerName, now);
            store.deleteInvitation(inv.id());
            store.insertAuditEntry(faction.id(), now, playerUuid, playerName, "ACCEPT",
                null, null, GSON.toJson(Map.of("rankId", defaultRank.id().toString(),
                    "rankName", defaultRank.name())));
            return new Membership(faction, defaultRank,
                new Member(playerUuid, faction.id(), defaultRank.id(), playerName, now));
        });
    }

    public void denyInvite(UUID playerUuid, UUID invitationId) {
        // As in acceptInvite, only the player's own invitations can be matched. There is no
        // membership or permission check, because the invited player is the actor.
        Invitation inv = store.listInvitationsForPlayer(playerUuid).stream()
            .filter(i -> i.id().equals(invitationId)).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        store.deleteInvitation(inv.id());
        long now = clock.getAsLong();
        // The audit actor name is written as an empty string here because this method receives no
        // player name.
        store.insertAuditEntry(inv.factionId(), now, playerUuid, "", "DENY",
            null, null, GSON.toJson(Map.of("invitingFactionId", inv.factionId().toString())));
    }

    public void cancelInvite(UUID actorUuid, String actorName, UUID invitationId) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.INVITE);
        // Only invitations sent by the actor's own faction can be cancelled. The INVITE permission
        // covers both sending and cancelling.
        Invitation inv = store.listInvitationsForFaction(ms.faction().id()).stream()
            .filter(i -> i.id().equals(invitationId)).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        store.deleteInvitation(inv.id());
        long now = clock.getAsLong();
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "INVITE_CANCEL",
            inv.targetUuid(), null, GSON.toJson(Map.of("invitationId", inv.id().toString())));
    }

    public void leave(UUID playerUuid) {
        Membership ms = requireMembership(playerUuid);
        // Leaving is blocked for the leader rank, so a leader must go through transfer or disband
        // instead.
        if (ms.rank().isLeader()) throw new FactionException(FactionError.LEADER_CANNOT_LEAVE);
        long now = clock.getAsLong();
        store.inTransaction(s -> {
            store.deleteMember(playerUuid);
            // The player name in the audit row comes from the stored member record, because leave
            // receives no name.
            store.insertAuditEntry(ms.faction().id(), now, playerUuid, ms.member().playerName(),
                "LEAVE", null, null, GSON.toJson(Map.of("rankName", ms.rank().name())));
            return null;
        });
    }

    /**
     * Kicking needs the KICK permission, a target in the same faction, and a target ranked
     * strictly below the actor. For example, an actor at position 2 can kick a member at position
     * 3, but not one at position 2 or 1.
     */
    public void kick(UUID actorUuid, String actorName, UUID targetUuid) {
        Membership actor = requireMembership(actorUuid);
        requirePerm(actor, Permission.KICK);
        Membership target = store.findMembership(targetUuid)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        // A target in another faction is reported as NOT_FOUND rather than a permission error.
        if (!target.faction().id().equals(actor.faction().id()))
            throw new FactionException(FactionError.NOT_FOUND);
        if (target.rank().position() <= actor.rank().position())
            throw new FactionException(FactionError.RANK_HIERARCHY);

        long now = clock.getAsLong();
        store.inTransaction(s -> {
            store.deleteMember(targetUuid);
            store.insertAuditEntry(actor.faction().id(), now, actorUuid, actorName,
                "KICK", targetUuid, target.member().playerName(),
                GSON.toJson(Map.of("rankName", target.rank().name())));
            return null;
        });
    }

    /**
     * Both the target's current rank and the requested rank must lie strictly below the actor. An
     * actor at position 2 therefore cannot lift someone to position 2 or above, nor touch a peer
     * at position 2.
     */
    public void setRank(UUID actorUuid, String actorName, UUID targetUuid, UUID newRankId) {
        Membership actor = requireMembership(actorUuid);
        requirePerm(actor, Permission.RANK_ASSIGN);
        Membership target = store.findMembership(targetUuid)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        if (!target.faction().id().equals(actor.faction().id()))
            throw new FactionException(FactionError.NOT_FOUND);
        // target must currently be strictly below actor (higher position number).
        if (target.rank().position() <= actor.rank().position())
            throw new FactionException(FactionError.RANK_HIERARCHY);
        Rank newRank = store.findRank(newRankId)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        // A rank id from another faction is treated as not found.
        if (!newRank.factionId().equals(actor.faction().id()))
            throw new FactionException(FactionError.NOT_FOUND);
        // Also ensure new rank is strictly below actor.
        if (newRank.position() <= actor.rank().position())
            throw new FactionException(FactionError.RANK_HIERARCHY);

        long now = clock.getAsLong();
        store.inTransaction(s -> {
            // The old rank is captured from the Membership read before the update, so the audit
            // row records both the before and after ranks.
            store.updateMemberRank(targetUuid, newRankId);
            store.insertAuditEntry(actor.faction().id(), now, actorUuid, actorName, "SET_RANK",
                targetUuid, target.member().playerName(),
                GSON.toJson(Map.of("oldRankId", target.rank().id().toString(),
                                   "oldRankName", target.rank().name(),
                                   "newRankId", newRank.id().toString(),
                                   "newRankName", newRank.name())));
            return null;
        });
    }

    public void promote(UUID actorUuid, String actorName, UUID targetUuid) {
        // Promotion moves one step toward position 0, so a delta of -1 lowers the position number.
        moveRank(actorUuid, actorName, targetUuid, -1, "PROMOTE");
    }

    public void demote(UUID actorUuid, String actorName, UUID targetUuid) {
        // Demotion moves one step down the hierarchy, so a delta of +1 raises the position number.
        moveRank(actorUuid, actorName, targetUuid, +1, "DEMOTE");
    }

    private void moveRank(UUID actorUuid, String actorName, UUID targetUuid,
                          int delta, String actionType) {
        Membership actor = requireMembership(actorUuid);
        requirePerm(actor, Permission.RANK_ASSIGN);
        Membership target = store.findMembership(targetUuid)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        if (!target.faction().id().equals(actor.faction().id()))
            throw new FactionException(FactionError.NOT_FOUND);
        // hierarchical check on current target rank (higher position = lower rank).
        if (target.rank().position() <= actor.rank().position())
            throw new FactionException(FactionError.RANK_HIERARCHY);

        // The destination is the rank whose position equals the current one plus delta. If no rank
        // has that position (a gap, or demoting from the bottom), the result is NOT_FOUND.
        int newPos = target.rank().position() + delta;
        List<Rank> ranks = store.listRanks(actor.faction().id());
        Rank newRank = ranks.stream()
            .filter(r -> r.position() == newPos).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        // Same gate on new rank.
        if (newRank.position() <= actor.rank().position())
            throw new FactionException(FactionError.RANK_HIERARCHY);

        long now = clock.getAsLong();
        store.inTransaction(s -> {
            store.updateMemberRank(targetUuid, newRank.id());
            store.insertAuditEntry(actor.faction().id(), now, actorUuid, actorName, actionType,
                targetUuid, target.member().playerName(),
                GSON.toJson(Map.of("oldRankId", target.rank().id().toString(),
                                   "oldRankName", target.rank().name(),
                                   "newRankId", newRank.id().toString(),
                                   "newRankName", newRank.name())));
            return null;
        });
    }

    public void editGuild(UUID actorUuid, String actorName, String description, String motd,
                          String logoUrl, Integer memberCap) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.GUILD_EDIT);
        // Every validation failure in this method reuses the INVALID_NAME error code and tells the
        // cases apart by message. A memberCap of null skips the range check; otherwise it must be
        // between 1 and 500 inclusive.
        if (memberCap != null && (memberCap < 1 || memberCap > 500))
            throw new FactionException(FactionError.INVALID_NAME, "member_cap out of range");
        // Size limits on the free-text fields.
        if (description != null && description.length() > 512)
            throw new FactionException(FactionError.INVALID_NAME, "description too long (max 512)");
        if (motd != null && motd.length() > 256)
            throw new FactionException(FactionError.INVALID_NAME, "motd too long (max 256)");
        String cleanLogo = logoUrl == null ? null : logoUrl.trim();
        if (cleanLogo != null && cleanLogo.isEmpty()) cleanLogo = null;
        if (cleanLogo != null) {
            if (cleanLogo.length() > 512)
                throw new FactionException(FactionError.INVALID_NAME, "logo_url too long");
            if (!cleanLogo.startsWith("http://") && !cleanLogo.startsWith("https://"))
                throw new FactionException(FactionError.INVALID_NAME, "logo_url must start with http:// or https://");
        }
        final String finalLogo = cleanLogo;
        long now = clock.getAsLong();
        store.inTransaction(s -> {
            // The arguments are passed as received, including nulls. How the store treats a null
            // field is decided inside updateFactionInfo.
            store.updateFactionInfo(ms.faction().id(), description, motd, finalLogo, memberCap);
            // The GUILD_EDIT audit detail is an empty JSON object, so the edited values are not
            // recorded.
            store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "GUILD_EDIT",
                null, null, "{}");
            return null;
        });
    }

    /**
     * Funds move in two steps: economy.spend first takes the amount from the player, then the
     * faction bank is credited together with its audit row. If spend returns false, nothing has
     * been credited, and the exception message reports the player's current balance.
     */
    public void bankDeposit(class_3222 player, EconomyService economy, BigInteger amount) {
        if (amount == null || amount.signum() <= 0)
            throw new FactionException(FactionError.INVALID_NAME, "amount must be > 0");
        // method_5667() on the class_3222 player supplies the UUID used for the membership lookup
        // and for the audit actor.
        Membership ms = requireMembership(player.method_5667());
        requirePerm(ms, Permission.BANK_DEPOSIT);
        if (!economy.spend(player, amount)) {
            throw new FactionException(FactionError.PERM_DENIED, "insufficient funds: " + economy.balance(player) + " < " + amount);
        }
        long now = clock.getAsLong();
        store.inTransaction(s -> {
            store.adjustBankBalance(ms.faction().id(), amount);
            store.insertAuditEntry(ms.faction().id(), now, player.method_5667(), player.method_7334().getName(),
                "BANK_DEPOSIT", null, null, GSON.toJson(Map.of("amount", amount.toString())));
            return null;
        });
    }

    /**
     * This is the reverse of bankDeposit. The bank debit happens first, and economy.grant pays the
     * player only if that debit succeeded.
     */
    public void bankWithdraw(class_3222 player, EconomyService economy, BigInteger amount) {
        if (amount == null || amount.signum() <= 0)
            throw new FactionException(FactionError.INVALID_NAME, "amount must be > 0");
        Membership ms = requireMembership(player.method_5667());
        requirePerm(ms, Permission.BANK_WITHDRAW);
        long now = clock.getAsLong();
        store.inTransaction(s -> {
            // adjustBankBalance returns false when the negated amount cannot be applied. The
            // exception then leaves the transaction before grant or audit run.
            if (!store.adjustBankBalance(ms.faction().id(), amount.negate())) {
                throw new FactionException(FactionError.PERM_DENIED, "bank has insufficient funds");
            }
            economy.grant(player, amount);
            store.insertAuditEntry(ms.faction().id(), now, player.method_5667(), player.method_7334().getName(),
                "BANK_WITHDRAW", null, null, GSON.toJson(Map.of("amount", amount.toString())));
            return null;
        });
    }

    /**
     * Debit a faction bank without a per-player permission check; the caller is trusted.
     * Returns {@code true} if the bank had enough funds and was decremented,
     * {@code false} otherwise. Audit entry wraps the debit atomically.
     */
    public boolean bankSpend(UUID factionId, UUID actorUuid, String actorName,
                             BigInteger amount, String reason) {
        // A null, zero or negative amount returns true without touching the bank or writing an
        // audit row. Callers see it as a successful spend.
        if (amount == null || amount.signum() <= 0) return true; // no-op
        long now = clock.getAsLong();
        return store.inTransaction(s -> {
            if (!store.adjustBankBalance(factionId, amount.negate())) return false;
            store.insertAuditEntry(factionId, now, actorUuid, actorName,
                "BANK_SPEND", null, null,
                GSON.toJson(Map.of("amount", amount.toString(), "reason", reason == null ? "" : reason)));
            return true;
        });
    }

    /**
     * A null rankId creates a new rank at the given position. Otherwise the existing rank's name
     * and permissions are replaced and its position is left unchanged.
     */
    public UUID upsertRank(UUID actorUuid, String actorName, UUID rankId, String name,
                           int position, Set<Permission> perms) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.RANK_MANAGE);
        // Only permissions the actor holds can be granted to a rank.
        if (perms != null) {
            // The actor must already hold every requested permission. For example, a rank with
            // INVITE but not KICK cannot create a rank that has KICK.
            for (Permission p : perms) requirePerm(ms, p);
        }
        long now = clock.getAsLong();
        UUID resultId;
        if (rankId == null) {
            // New rank must sit strictly below the actor (higher position number).
            if (position <= ms.rank().position())
                throw new FactionException(FactionError.RANK_HIERARCHY);
            // For example, an actor at position 2 may create ranks at position 3 or higher but not
            // at 2. Whether the position collides with an existing rank is left to the store.
            resultId = store.insertRank(ms.faction().id(), position, name, perms);
        } else {
            Rank existing = store.findRank(rankId)
                .filter(r -> r.factionId().equals(ms.faction().id()))
                .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
            // Both the leader rank and any rank at or above the actor's position are off limits
            // for editing.
            if (existing.isLeader()) throw new FactionException(FactionError.PERM_DENIED, "cannot modify Leader rank");
            if (existing.position() <= ms.rank().position())
                throw new FactionException(FactionError.RANK_HIERARCHY);
            store.renameRank(rankId, name);
            store.setRankPermissions(rankId, perms);
            resultId = rankId;
            // position is not set directly here; use reorderRanks for that.
        }
        // A single audit row is written for both the create and the update path, and it carries
        // the resulting id.
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "RANK_UPSERT",
            null, null, GSON.toJson(Map.of("rankId", resultId.toString(), "name", name)));
        return resultId;
    }

    public void deleteRank(UUID actorUuid, String actorName, UUID rankId) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.RANK_MANAGE);
        Rank r = store.findRank(rankId)
            .filter(x -> x.factionId().equals(ms.faction().id()))
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        // The leader rank can never be deleted. Any other rank in the faction can be, subject to
        // the store's own checks.
        if (r.isLeader()) throw new FactionException(FactionError.PERM_DENIED, "cannot delete Leader rank");
        try {
            store.deleteRank(rankId);
        } catch (StoreException e) {
            // The store's failure message is searched case-insensitively for "rank_not_empty",
            // which signals that members still hold the rank. That case becomes RANK_NOT_EMPTY;
            // every other store failure is rethrown.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("rank_not_empty"))
                throw new FactionException(FactionError.RANK_NOT_EMPTY);
            throw e;
        }
        long now = clock.getAsLong();
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "RANK_DELETE",
            null, null, GSON.toJson(Map.of("rankId", rankId.toString(), "rankName", r.name())));
    }

    /**
     * The list gives the new top-to-bottom order of all non-leader ranks. The leader rank keeps
     * its place and must not appear in the list.
     */
    public void reorderRanks(UUID actorUuid, String actorName, List<UUID> orderedRankIdsExceptLeader) {
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.RANK_MANAGE);
        List<Rank> ranks = store.listRanks(ms.faction().id());
        Set<UUID> nonLeaderIds = new HashSet<>();
        for (Rank r : ranks) if (!r.isLeader()) nonLeaderIds.add(r.id());
        // Comparing as sets checks that the list names exactly the faction's non-leader ranks,
        // with none missing and none foreign. It also guarantees the list is at least as long as
        // fixedTop, so the subList call below cannot go out of bounds.
        if (!new HashSet<>(orderedRankIdsExceptLeader).equals(nonLeaderIds))
            throw new FactionException(FactionError.NOT_FOUND, "reorder list mismatch");
        // Ranks at or above the actor's own rank must keep their current order at the top.
        List<UUID> fixedTop = ranks.stream()
            .filter(r -> !r.isLeader() && r.position() <= ms.rank().position())
            .sorted(Comparator.comparingInt(Rank::position))
            .map(Rank::id).toList();
        // Example: non-leader ranks A(1), B(2), C(3), D(4) and an actor at position 2 give
        // fixedTop [A, B]. So [A, B, D, C] is accepted, while [B, A, C, D] or [A, C, B, D] gets
        // RANK_HIERARCHY.
        if (!orderedRankIdsExceptLeader.subList(0, fixedTop.size()).equals(fixedTop))
            throw new FactionException(FactionError.RANK_HIERARCHY);
        store.reorderRanks(ms.faction().id(), orderedRankIdsExceptLeader);
        long now = clock.getAsLong();
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "RANK_REORDER",
            null, null, GSON.toJson(Map.of("orderedRankIds",
                orderedRankIdsExceptLeader.stream().map(UUID::toString).toList())));
    }

    /**
     * Only the leader can transfer, and confirmText must be exactly "YES", case-sensitive. The new
     * leader must be a different member of the same faction.
     */
    public void transfer(UUID actorUuid, String actorName, UUID newLeaderUuid, String confirmText) {
        Membership actor = requireMembership(actorUuid);
        if (!actor.rank().isLeader()) throw new FactionException(FactionError.PERM_DENIED);
        if (!"YES".equals(confirmText)) throw new FactionException(FactionError.CONFIRM_REQUIRED);
        if (newLeaderUuid.equals(actorUuid))
            throw new FactionException(FactionError.PERM_DENIED, "cannot transfer to self");
        Membership target = store.findMembership(newLeaderUuid)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        if (!target.faction().id().equals(actor.faction().id()))
            throw new FactionException(FactionError.NOT_FOUND);
        // The outgoing leader is moved to whichever rank holds position 1. If there is none, an
        // IllegalStateException is thrown.
        Rank pos1 = store.listRanks(actor.faction().id()).stream()
            .filter(r -> r.position() == 1).findFirst()
            .orElseThrow(() -> new IllegalStateException("no rank at position 1"));

        long now = clock.getAsLong();
        store.inTransaction(s -> {
            // The new leader receives the actor's current rank, and the actor then drops to the
            // position-1 rank. Both updates share one transaction, so the faction is never left
            // with two leaders or none.
            store.updateMemberRank(newLeaderUuid, actor.rank().id());
            store.updateMemberRank(actorUuid, pos1.id());
            store.insertAuditEntry(actor.faction().id(), now, actorUuid, actorName, "TRANSFER",
                newLeaderUuid, target.member().playerName(), "{}");
            return null;
        });
    }

    public void disband(UUID actorUuid, String actorName, String confirmText) {
        Membership actor = requireMembership(actorUuid);
        if (!actor.rank().isLeader()) throw new FactionException(FactionError.PERM_DENIED);
        if (!"YES".equals(confirmText)) throw new FactionException(FactionError.CONFIRM_REQUIRED);

        long now = clock.getAsLong();
        // The member count and the name and tag are captured before the delete, because they are
        // read from the faction being removed.
        int memberCount = store.listMembers(actor.faction().id()).size();
        // The DISBAND audit row is written before the faction is deleted, while its id still
        // refers to an existing faction.
        store.insertAuditEntry(actor.faction().id(), now, actorUuid, actorName, "DISBAND",
            null, null, GSON.toJson(Map.of(
                "name", actor.faction().name(),
                "tag", actor.faction().tag(),
                "memberCountAtDisband", memberCount)));
        // Deleting the faction happens in a single store call. No members, ranks or invitations
        // are removed here one by one.
        store.deleteFaction(actor.faction().id());
    }

    // ---- admin forcing ops ----

    public void adminRenameFaction(UUID factionId, String newName) {
        // Admin operations take a faction id directly and skip membership and permission checks.
        // They also write no audit entries.
        if (!nameRegex.matcher(newName).matches()) throw new FactionException(FactionError.INVALID_NAME);
        String newLower = newName.toLowerCase(Locale.ROOT);
        // Pre-check for uniqueness. If another faction holds the new name, refuse.
        Optional<Faction> existing = store.findFactionByNameLower(newLower);
        // A match on the faction's own id is allowed, so a case-only rename (for example "Alpha"
        // to "ALPHA", which shares the lowercased name) passes the check.
        if (existing.isPresent() && !existing.get().id().equals(factionId))
            throw new FactionException(FactionError.NAME_TAKEN);
        store.renameFaction(factionId, newName, newLower);
    }

    public void adminRetagFaction(UUID factionId, String newTag) {
        if (!tagRegex.matcher(newTag).matches()) throw new FactionException(FactionError.INVALID_TAG);
        // The tag lookup is exact, and a match on the same faction is allowed, as with renaming.
        Optional<Faction> existing = store.findFactionByTag(newTag);
        if (existing.isPresent() && !existing.get().id().equals(factionId))
            throw new FactionException(FactionError.TAG_TAKEN);
        store.retagFaction(factionId, newTag);
    }

    public void adminTransfer(UUID factionId, UUID newLeaderUuid) {
        // Give the new leader the leader rank and move the current leader to the
        // position-1 rank, mirroring the regular transfer flow but without an actor.
        List<Rank> ranks = store.listRanks(factionId);
        // The current leader is found as the member holding the leader rank. Any missing piece
        // (the leader rank, a position-1 rank, the current leader, or a target in this faction)
        // results in NOT_FOUND.
        Rank leaderRank = ranks.stream().filter(Rank::isLeader).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        Rank pos1 = ranks.stream().filter(r -> r.position() == 1).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        Member current = store.listMembers(factionId).stream()
            .filter(m -> m.rankId().equals(leaderRank.id())).findFirst()
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        Member target = store.findMembership(newLeaderUuid)
            .filter(ms -> ms.faction().id().equals(factionId))
            .map(Membership::member)
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));

        // Both rank changes commit together, as in transfer. They take the new leader's UUID
        // directly from the argument.
        store.inTransaction(s -> {
            store.updateMemberRank(newLeaderUuid, leaderRank.id());
            store.updateMemberRank(current.playerUuid(), pos1.id());
            return null;
        });
    }

    public void adminDisband(UUID factionId) {
        // This goes straight to the store's delete, with no audit row or confirmation.
        store.deleteFaction(factionId);
    }

    public List<Faction> listFactions(int page, int pageSize) {
        // Paging is handled entirely by the store, which interprets page and pageSize.
        return store.listFactions(page, pageSize);
    }

    public int countFactions() {
        return store.countFactions();
    }

    // ---- home ----

    public void setHome(UUID actorUuid, String actorName, FactionHome home) {
        // Setting the home needs FACTION_SET_HOME. The audit row repeats the world and coordinates
        // that were saved.
        Membership ms = requireMembership(actorUuid);
        requirePerm(ms, Permission.FACTION_SET_HOME);
        long now = clock.getAsLong();
        store.setHome(ms.faction().id(), home, now);
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "HOME_SET",
            null, null, GSON.toJson(Map.of("world", home.world(),
                "x", home.x(), "y", home.y(), "z", home.z())));
    }

    /**
     * Returns the home coordinate for the caller and logs a HOME_TP
     * audit entry on success.
     */
    public FactionHome teleportHome(UUID actorUuid, String actorName) {
        Membership ms = requireMembership(actorUuid);
        // Any member can use the home, with no permission beyond membership. A faction that has no
        // home set yields NOT_FOUND.
        FactionHome home = store.getHome(ms.faction().id())
            .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND));
        long now = clock.getAsLong();
        store.insertAuditEntry(ms.faction().id(), now, actorUuid, actorName, "HOME_TP",
            null, null, GSON.toJson(Map.of("world", home.world(),
                "x", home.x(), "y", home.y(), "z", home.z())));
        // Only the coordinates are returned. Moving the player is left to the caller.
        return home;
    }
}
