/*
 * Holds one tracked duel between a challenger and a defender, whose identities, type id, kind and
 * creation time are fixed at construction. The battle id is attached later, and a one-shot flag
 * lets concurrent callers agree on a single resolution.
 */
package com.synolin.champions.battle;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Enregistrement d'un combat suivi par le mod (classique ou de titre).
 * <p>
 * {@code battleId} reste null tant que le combat n'a pas commencé.
 */
public final class TrackedBattle {

    private final UUID challengerUuid;
    private final UUID defenderUuid;
    private final String typeId;
    private final BattleKind kind;
    private final long createdAtMs;

    /**
     * Volatile so that a battleId set on one thread is seen by isPending and battleId callers on
     * others without locking.
     */
    private volatile UUID battleId;
    private final AtomicBoolean resolved = new AtomicBoolean(false);

    public TrackedBattle(UUID challengerUuid, UUID defenderUuid, String typeId,
                         BattleKind kind, long createdAtMs) {
        this.challengerUuid = challengerUuid;
        this.defenderUuid = defenderUuid;
        this.typeId = typeId;
        this.kind = kind;
        this.createdAtMs = createdAtMs;
    }

    public UUID challengerUuid() { return challengerUuid; }
    public UUID defenderUuid() { return defenderUuid; }
    public String typeId() { return typeId; }
    public BattleKind kind() { return kind; }
    public long createdAtMs() { return createdAtMs; }

    public UUID battleId() { return battleId; }
    public void setBattleId(UUID battleId) { this.battleId = battleId; }
    public boolean isPending() { return battleId == null; }

    public boolean involves(UUID playerUuid) {
        // A null playerUuid gives false, but a null challengerUuid would throw here.
        return challengerUuid.equals(playerUuid) || defenderUuid.equals(playerUuid);
    }

    public UUID opponentOf(UUID playerUuid) {
        // Membership is not checked: any UUID other than the challenger, even a stranger, yields
        // the challenger.
        return challengerUuid.equals(playerUuid) ? defenderUuid : challengerUuid;
    }

    public boolean matchesPair(Set<UUID> playerUuids) {
        // Extra UUIDs are allowed, so a three-player set containing both gives true.
        return playerUuids.contains(challengerUuid) && playerUuids.contains(defenderUuid);
    }

    /** Réclame le droit de résoudre le combat (compare-and-set, anti double-application). */
    public boolean markResolved() {
        // Only the first caller gets true; later calls return false and the flag is never reset.
        return resolved.compareAndSet(false, true);
    }

    public boolean isResolved() {
        return resolved.get();
    }
}
