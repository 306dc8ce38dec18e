/*
 * One player's membership row, pointing at their rank by id.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record Member(
        UUID playerUuid,
        UUID factionId,
        UUID rankId,
        String playerName,
        long joinedAt
) {}
