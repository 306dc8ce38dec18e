/*
 * Declares persistence for factions, ranks, members, invitations, the audit log, bank balances and
 * homes. Reads return Optional or List; writes return generated ids, counts or nothing. The paged
 * reads listFactions and listAuditEntries pair with countFactions and countAuditEntries so callers
 * can work out page totals. inTransaction hands its work a FactionStore, and the work's result
 * becomes the call's result.
 */
package com.synolin.faction.store;

import com.synolin.faction.model.AuditEntry;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.FactionHome;
import com.synolin.faction.model.Invitation;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.model.Rank;

import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Persistence interface for the faction subsystem.
 */
public interface FactionStore {

    // === Faction CRUD ===
    Optional<Faction> findFactionById(UUID factionId);
    /**
     * Matches against Faction.nameLower, so the argument is expected in the same lower-cased form
     * that renameFaction stores next to the display name.
     */
    Optional<Faction> findFactionByNameLower(String nameLower);
    Optional<Faction> findFactionByTag(String tag);
    /**
     * Paged read: at most pageSize factions of the 0-based page, skipping the first page * pageSize.
     */
    List<Faction> listFactions(int page, int pageSize);
    /**
     * Example: 45 factions with pageSize 10 give pages 0 to 4, and page 4 holds the last 5.
     */
    int countFactions();

    // === Members ===
    Optional<Membership> findMembership(UUID playerUuid);
    List<Member> listMembers(UUID factionId);

    // === Ranks ===
    List<Rank> listRanks(UUID factionId);
    Optional<Rank> findRank(UUID rankId);
    Optional<Rank> findRankByName(UUID factionId, String name);

    // === Invitations ===
    List<Invitation> listInvitationsForPlayer(UUID playerUuid);
    List<Invitation> listInvitationsForFaction(UUID factionId);
    Optional<Invitation> findInvitation(UUID factionId, UUID targetUuid);

    // === Audit log (paginated reads) ===
    List<AuditEntry> listAuditEntries(UUID factionId, int page, int pageSize);
    /**
     * Pairs with listAuditEntries the same way countFactions pairs with listFactions.
     */
    int countAuditEntries(UUID factionId);

    // === Writes ===
    Membership insertFactionWithSeedAndCreator(String name, String tag, UUID creatorUuid, String creatorName, long now);
    void updateFactionInfo(UUID id, String description, String motd, String logoUrl, Integer memberCap);
    /**
     * Bank amounts use BigInteger for both reading and adjusting, so they are not bounded by long.
     */
    BigInteger getBankBalance(UUID factionId);
    boolean adjustBankBalance(UUID factionId, BigInteger delta);
    /**
     * Takes both forms of the name so the key used by findFactionByNameLower stays in step with
     * the display name.
     */
    void renameFaction(UUID id, String name, String nameLower);
    void retagFaction(UUID id, String tag);
    void deleteFaction(UUID id);

    /**
     * Returns the new rank's id, which renameRank, setRankPermissions, deleteRank and insertMember
     * take.
     */
    UUID insertRank(UUID factionId, int position, String name, Set<Permission> permissions);
    void renameRank(UUID rankId, String name);
    void setRankPermissions(UUID rankId, Set<Permission> permissions);
    /**
     * The order of the list gives the new order of the faction's ranks.
     */
    void reorderRanks(UUID factionId, List<UUID> orderedRankIds);
    void deleteRank(UUID rankId);

    void insertMember(UUID playerUuid, UUID factionId, UUID rankId, String playerName, long joinedAt);
    void updateMemberRank(UUID playerUuid, UUID newRankId);
    void updateMemberName(UUID playerUuid, String currentName);
    void deleteMember(UUID playerUuid);

    /**
     * Returns the generated id that deleteInvitation takes.
     */
    UUID insertInvitation(UUID factionId, UUID targetUuid, UUID inviterUuid, long createdAt, long expiresAt);
    void deleteInvitation(UUID id);
    /**
     * Returns how many invitations were removed; nowMillis uses the same millisecond clock as
     * Invitation's createdAt and expiresAt.
     */
    int sweepExpiredInvitations(long nowMillis);

    /**
     * Takes every AuditEntry field except id.
     */
    void insertAuditEntry(UUID factionId, long createdAt, UUID actorUuid, String actorName,
                          String actionType, UUID targetUuid, String targetName, String detailsJson);

    /** Purges old audit rows for the faction. Returns rows removed. */
    int purgeOldAuditEntries(UUID factionId, int maxRows);

    Optional<FactionHome> getHome(UUID factionId);
    void setHome(UUID factionId, FactionHome home, long updatedAt);
    void deleteHome(UUID factionId);

    /** Runs the supplied work inside a single transaction. */
    <T> T inTransaction(Function<FactionStore, T> work);
}
