/*
 * A faction rank; has() grants every permission to a leader rank without consulting its permission
 * set.
 */
package com.synolin.faction.model;

import java.util.Set;
import java.util.UUID;

public record Rank(
        UUID id,
        UUID factionId,
        int position,
        String name,
        boolean isLeader,
        Set<Permission> permissions
) {
    public boolean has(Permission p) { return isLeader || permissions.contains(p); }
}
