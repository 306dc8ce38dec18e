/*
 * Faction row data; it keeps a separate nameLower beside name for lookups, and the boxed memberCap
 * may be null.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record Faction(
        UUID id,
        String name,
        String nameLower,
        String tag,
        String description,
        String motd,
        String logoUrl,
        Integer memberCap,
        long createdAt
) {

}
