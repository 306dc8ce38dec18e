package com.synolin.faction.store;

import com.synolin.faction.model.Claim;
import com.synolin.faction.model.ClaimBalance;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Faction chunk claims + per-faction claim balances. */
public interface ClaimStore {
    /**
     * Never absent: a faction with no purchases reports zero available and zero purchased.
     */
    ClaimBalance getBalance(UUID factionId);

    /** Adds {@code amount} to {@code total_purchased} and {@code available}. */
    void creditPurchase(UUID factionId, int amount);

    /** Atomic decrement-by-one for a claim action. Returns false if nothing was available. */
    boolean consumeOne(UUID factionId);

    /** Gives one claim back to the available balance. */
    void refundOne(UUID factionId);

    void insertClaim(Claim claim);
    void deleteClaim(String world, int chunkX, int chunkZ);
    /**
     * Empty when no faction has claimed the chunk.
     */
    Optional<UUID> ownerOf(String world, int chunkX, int chunkZ);
    List<Claim> listClaims(UUID factionId);
    List<Claim> listAllClaims();
    int countClaims(UUID factionId);
}
