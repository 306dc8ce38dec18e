/*
 * Per-faction claim counters; empty() gives a balance with both counters at zero.
 */
package com.synolin.faction.model;

import java.util.UUID;

public record ClaimBalance(
        UUID factionId,
        int available,
        int totalPurchased
) {
    public static ClaimBalance empty(UUID factionId) { return new ClaimBalance(factionId, 0, 0); }
}
