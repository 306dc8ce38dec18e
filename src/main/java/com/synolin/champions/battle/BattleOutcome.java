/*
 * Carries the winner, loser and end reason of a tracked battle.
 */
package com.synolin.champions.battle;

import java.util.UUID;

/** Issue d'un combat suivi. */
public record BattleOutcome(UUID winnerUuid, UUID loserUuid, EndReason reason) {

    public enum EndReason { VICTORY, FLED, DISCONNECT }
}
