/*
 * Invitation of one player to a faction; isExpired is strict, so an expiresAt equal to now is not
 * yet expired.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record Invitation(
        UUID id,
        UUID factionId,
        UUID targetUuid,
        UUID inviterUuid,
        long createdAt,
        long expiresAt
) {
    public boolean isExpired(long nowMillis) { return expiresAt < nowMillis; }
}
