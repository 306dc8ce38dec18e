/*
 * One faction audit log row: actor, action type, target, creation time and details kept as a JSON
 * string.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record AuditEntry(
        UUID id,
        UUID factionId,
        long createdAt,
        UUID actorUuid,
        String actorName,
        String actionType,
        UUID targetUuid,
        String targetName,
        String detailsJson
) {}
