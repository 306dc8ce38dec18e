package com.synolin.champions.data;

import java.util.UUID;

/**
 * Une entrée de l'historique des matchs Champions.
 */
public record BattleRecord(
        long timestamp,
        String typeId,
        String kind,
        UUID challengerUuid, String challengerName,
        UUID defenderUuid, String defenderName,
        String result,
        boolean titleChanged,
        UUID oldChampion, UUID newChampion,
        long reignDurationMs
) {}
