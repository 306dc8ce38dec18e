package com.synolin.faction;

import com.synolin.economy.EconomyService;
import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.model.Claim;
import com.synolin.faction.model.ClaimBalance;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.store.ClaimStore;
import com.synolin.faction.store.FactionStore;

import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.minecraft.class_3222;

/**
 * Map-claim engine.
 *
 * - Claim slots are PURCHASABLE (price = base × factor^totalPurchasedSoFar). Buying N slots = pay
 *   the price of slots whose index is `totalPurchasedSoFar..totalPurchasedSoFar+N-1`.
 * - Slots are consumed when a chunk is claimed and refunded when one is unclaimed.
 * - Chunk claims are only allowed in worlds listed in `claims.enabled_worlds`.
 */
public final class ClaimService {

    private final FactionStore factions;
    private final ClaimStore claims;
    private final EconomyService economy;
    private final FactionsConfig config;
    private final LongSupplier clock;

    /** Chunk → owning faction, cached in memory for fast lookup. */
    private final java.util.Map<Claim.ChunkKey, UUID> ownerByChunk = new java.util.HashMap<>();
    /**
     * Guards ownerByChunk. Every read and write of the map takes this lock.
     */
    private final java.util.concurrent.locks.ReentrantLock cacheLock = new java.util.concurrent.locks.ReentrantLock();

    public ClaimService(FactionStore factions, ClaimStore claims, EconomyService economy,
                        FactionsConfig config, LongSupplier clock) {
        this.factions = factions;
        this.claims = claims;
        this.economy = economy;
        this.config = config;
        this.clock = clock;
        // Filled at construction so chunkOwner answers from the first call. After this, the map
        // tracks the store through this service's own claim and unclaim calls, and is refilled
        // after a disband.
        warmCache();
    }

    public void warmCache() {
        cacheLock.lock();
        try {
            // Cleared first so a rerun replaces the contents rather than merging with stale
            // entries.
            ownerByChunk.clear();
            for (Claim c : claims.listAllClaims()) {
                ownerByChunk.put(c.key(), c.factionId());
            }
        } finally {
            cacheLock.unlock();
        }
    }

    // ============ Pricing ============

    /**
     * Price to buy ONE more slot, given how many slots have already been purchased.
     * price(N) = base × factor^N, capped at maxPrice when that is positive.
     */
    public BigInteger priceForNext(int totalPurchasedSoFar) {
        // Example with base 100 and factor 1.5: N=2 gives 225, and N=3 gives 337.5, which rounds
        // up to 338. A negative N is treated as 0.
        double price = config.claims().basePrice()
                * Math.pow(config.claims().priceFactor(), Math.max(0, totalPurchasedSoFar));
        // A double too large for a long narrows to Long.MAX_VALUE, and NaN narrows to 0.
        long capped = (long) Math.ceil(price);
        long max = config.claims().maxPrice();
        // A maxPrice of zero or less means prices are uncapped.
        if (max > 0 && capped > max) capped = max;
        return BigInteger.valueOf(capped);
    }

    /**
     * Price to buy `quantity` slots in a row (cumulative). Walks the slot prices in order:
     * price(N) + price(N+1) + ... + price(N+q-1).
     */
    public BigInteger priceForBundle(int totalPurchasedSoFar, int quantity) {
        BigInteger total = BigInteger.ZERO;
        // Example with base 100, factor 2, N=1, q=3: 200 + 400 + 800 = 1400. A quantity of zero or
        // less costs zero.
        for (int i = 0; i < quantity; i++) {
            total = total.add(priceForNext(totalPurchasedSoFar + i));
        }
        return total;
    }

    // ============ Lookup ============

    /** Returns the owner faction of the chunk, or empty if unclaimed. Uses the in-memory cache. */
    public Optional<UUID> chunkOwner(String world, int chunkX, int chunkZ) {
        cacheLock.lock();
        try {
            return Optional.ofNullable(ownerByChunk.get(new Claim.ChunkKey(world, chunkX, chunkZ)));
        } finally {
            cacheLock.unlock();
        }
    }

    public ClaimBalance balance(UUID factionId) {
        return claims.getBalance(factionId);
    }

    public List<Claim> listClaims(UUID factionId) {
        return claims.listClaims(factionId);
    }

    public int countClaims(UUID factionId) {
        return claims.countClaims(factionId);
    }

    public boolean worldEnabled(String world) {
        List<String> enabled = config.claims().enabledWorlds();
        // "*" enables claims in every world.
        return enabled.contains("*") || enabled.contains(world);
    }

    // ============ Permission check at a position ============

    /**
     * True if `player` may perform the claim-protected `perm` at the given chunk. Rules:
     *   - World not enabled for claims, or player in creative/spectator: allowed.
     *   - Unclaimed chunks: only CLAIM_INTERACT and CLAIM_CONTAINER are allowed.
     *   - Claimed by your own faction: based on your rank's permission set (leaders always OK).
     *   - Claimed by a faction you are a coop partner of: build/break/container/interact.
     *   - Otherwise: only `visitorPermissions` from config.
     */
    public boolean canActAt(class_3222 player, String world, int chunkX, int chunkZ, Permission perm) {
        if (!worldEnabled(world)) return true; // protection disabled in this world

        // Creative/spectator bypass.
        if (player.field_13974 != null) {
            net.minecraft.class_1934 gm = player.field_13974.method_14257();
            if (gm == net.minecraft.class_1934.field_9220
                    || gm == net.minecraft.class_1934.field_9219) {
                return true;
            }
        }

        Optional<UUID> ownerOpt = chunkOwner(world, chunkX, chunkZ);
        // Unclaimed land still blocks building and breaking; only interacting and containers are
        // open.
        if (ownerOpt.isEmpty()) return perm == Permission.CLAIM_INTERACT || perm == Permission.CLAIM_CONTAINER;

        UUID owner = ownerOpt.get();
        Optional<Membership> mineOpt = factions.findMembership(player.method_5667());
        // Members of another faction fall through to the coop and visitor checks.
        if (!mineOpt.isEmpty() && mineOpt.get().faction().id().equals(owner)) {
            Membership mine = mineOpt.get();
            if (mine.rank().isLeader()) return true;
            return mine.rank().permissions().contains(perm);
        }

        // Co-op: a faction listed as a coop partner of the claim's owner gets the build/break/container/interact
        // perms but, like a visitor, never MANAGE, CLAIM_BUY, or BANK_*.
        if (isCoopOfOwner(player.method_5667(), owner)
                && COOP_CLAIM_PERMS.contains(perm)) {
            return true;
        }

        // Visitor permissions are matched by the permission's id string, not by the enum.
        return config.claims().visitorPermissions().contains(perm.id());
    }

    /** Permissions that a coop partner gains on the owner's claims. Excludes MANAGE, CLAIM_BUY, BANK_*. */
    private static final java.util.EnumSet<Permission> COOP_CLAIM_PERMS =
            java.util.EnumSet.of(
                    Permission.CLAIM_BUILD, Permission.CLAIM_BREAK,
                    Permission.CLAIM_CONTAINER, Permission.CLAIM_INTERACT);

    private boolean isCoopOfOwner(java.util.UUID playerUuid, java.util.UUID ownerFactionId) {
        com.synolin.faction.store.FactionCoopStore coops = com.synolin.faction.FactionModule.coopStore();
        // Without a coop store, no player gets coop access.
        return coops != null && coops.isCoopOf(playerUuid, ownerFactionId);
    }

    // ============ Purchase / claim / unclaim ============

    /** Buy N slots for the player's faction. Returns the total amount paid. */
    public BigInteger purchase(class_3222 buyer, int quantity) {
        if (quantity <= 0) throw new FactionException(FactionError.INVALID_NAME, "quantity must be > 0");
        Membership mine = requireMembership(buyer.method_5667());
        requirePerm(mine, Permission.CLAIM_MANAGE);

        ClaimBalance bal = claims.getBalance(mine.faction().id());
        int max = config.claims().maxClaimsPerFaction();
        // A limit of zero or less means unlimited. The limit counts slots ever purchased, not
        // current claims.
        if (max > 0 && bal.totalPurchased() + quantity > max) {
            throw new FactionException(FactionError.PERM_DENIED,
                    "max claims per faction reached");
        }
        // Pricing starts at the faction's purchase count, so every later slot costs more.
        BigInteger total = priceForBundle(bal.totalPurchased(), quantity);
        // The player's money is taken before the slot is credited in the transaction below.
        if (!economy.spend(buyer, total)) {
            throw new FactionException(FactionError.PERM_DENIED,
                    "insufficient funds: " + economy.balance(buyer) + " < " + total);
        }
        long now = clock.getAsLong();
        // The slot credit and its audit entry are written in one transaction.
        factions.inTransaction(s -> {
            claims.creditPurchase(mine.faction().id(), quantity);
            factions.insertAuditEntry(mine.faction().id(), now, buyer.method_5667(),
                    buyer.method_7334().getName(), "CLAIM_BUY", null, null,
                    "{\"qty\":" + quantity + ",\"cost\":\"" + total + "\"}");
            return null;
        });
        return total;
    }

    /**
     * One-shot helper: if the faction has no slot left, it
     * automatically buys +1 (paying the current price) and then consumes the slot to claim
     * the chunk. If it has slots already, behaves like `claimChunk`.
     *
     * The actual amount paid is in the return value (BigInteger.ZERO when no purchase happened).
     */
    public BigInteger purchaseAndClaim(class_3222 player, String world, int chunkX, int chunkZ) {
        if (!worldEnabled(world)) {
            throw new FactionException(FactionError.WORLD_DISABLED,
                    "Ce monde n'est pas autorisé pour les claims. Ajoute \"" + world
                            + "\" (ou \"*\" pour tous) à claims.enabled_worlds dans factions.json.");
        }
        Membership mine = requireMembership(player.method_5667());
        requirePerm(mine, Permission.CLAIM_MANAGE);
        if (chunkOwner(world, chunkX, chunkZ).isPresent()) {
            throw new FactionException(FactionError.PERM_DENIED, "chunk already claimed");
        }
        ClaimBalance bal = claims.getBalance(mine.faction().id());

        // If no slot available: auto-purchase 1 slot first. Cost takes priority BANK → PERSONAL.
        BigInteger charged = BigInteger.ZERO;
        boolean paidFromBank = false;
        // Auto-purchase happens only when no slot is free. Otherwise charged stays zero and an
        // existing slot is consumed.
        if (bal.available() <= 0) {
            int max = config.claims().maxClaimsPerFaction();
            // Same slot cap as purchase(), checked for a single slot.
            if (max > 0 && bal.totalPurchased() + 1 > max) {
                throw new FactionException(FactionError.PERM_DENIED, "max claims per faction reached");
            }
            charged = priceForNext(bal.totalPurchased());

            // Try the faction bank first (leader or bank.use permission required).
            boolean canUseBank = mine.rank().isLeader()
                    || mine.rank().permissions().contains(Permission.BANK_USE);
            // The bank is used only if it covers the full price; otherwise the whole price is
            // charged personally.
            if (canUseBank && factions.getBankBalance(mine.faction().id()).compareTo(charged) >= 0) {
                // Bank pays — debit BANK, not the personal balance.
                paidFromBank = true;
            }
        }

        // In one transaction: debit bank or personal funds (if needed), credit slot, consume it,
        // insert claim, audit. Personal funds are taken only once the claim row is in place.
        BigInteger chargedFinal = charged;
        boolean paidFromBankFinal = paidFromBank;
        long now = clock.getAsLong();
        factions.inTransaction(s -> {
            // Skipped when an existing slot covers the claim, so nothing is debited, credited or
            // audited as a purchase.
            if (chargedFinal.signum() > 0) {
                if (paidFromBankFinal) {
                    // A false result means the bank could not cover the amount at write time;
                    // throwing here aborts the claim.
                    if (!factions.adjustBankBalance(mine.faction().id(), chargedFinal.negate())) {
                        // Race: bank emptied between read and write — surface the short-funds case.
                        throw new FactionException(FactionError.PERM_DENIED,
                                "bank balance changed");
                    }
                    factions.insertAuditEntry(mine.faction().id(), now, player.method_5667(),
                            player.method_7334().getName(), "BANK_SPEND", null, null,
                            "{\"amount\":\"" + chargedFinal + "\",\"reason\":\"claim\"}");
                }
                claims.creditPurchase(mine.faction().id(), 1);
                factions.insertAuditEntry(mine.faction().id(), now, player.method_5667(),
                        player.method_7334().getName(), "CLAIM_BUY", null, null,
                        "{\"qty\":1,\"cost\":\"" + chargedFinal + "\",\"source\":\""
                                + (paidFromBankFinal ? "bank" : "personal") + "\"}");
            }
            // Consuming the slot inside the transaction keeps two claims from sharing the last
            // slot.
            if (!claims.consumeOne(mine.faction().id())) {
                throw new FactionException(FactionError.PERM_DENIED,
                        "race: no claims available after purchase");
            }
            Claim c = new Claim(mine.faction().id(), world, chunkX, chunkZ, now, player.method_5667());
            claims.insertClaim(c);
            if (chargedFinal.signum() > 0 && !paidFromBankFinal && !economy.spend(player, chargedFinal)) {
                throw new FactionException(FactionError.PERM_DENIED,
                        "insufficient funds: " + economy.balance(player) + " < " + chargedFinal);
            }
            // The cache is updated only after the claim row is inserted.
            cacheLock.lock();
            try { ownerByChunk.put(c.key(), c.factionId()); } finally { cacheLock.unlock(); }
            factions.insertAuditEntry(mine.faction().id(), now, player.method_5667(),
                    player.method_7334().getName(), "CLAIM_PLACE", null, null,
                    "{\"world\":\"" + world + "\",\"x\":" + chunkX + ",\"z\":" + chunkZ + "}");
            return null;
        });
        // Returns the price even when the bank paid it; zero means no slot was bought.
        return charged;
    }

    /** Consume one available slot and assign the chunk. */
    public void claimChunk(class_3222 player, String world, int chunkX, int chunkZ) {
        if (!worldEnabled(world)) {
            throw new FactionException(FactionError.WORLD_DISABLED,
                    "Ce monde n'est pas autorisé pour les claims. Ajoute \"" + world
                    + "\" (ou \"*\" pour tous) à claims.enabled_worlds dans factions.json.");
        }
        Membership mine = requireMembership(player.method_5667());
        requirePerm(mine, Permission.CLAIM_MANAGE);
        // Early check against the cache before any slot is consumed.
        if (chunkOwner(world, chunkX, chunkZ).isPresent()) {
            throw new FactionException(FactionError.PERM_DENIED, "chunk already claimed");
        }
        long now = clock.getAsLong();
        factions.inTransaction(s -> {
            // Nothing is bought here. With no free slot the call fails and the player must use
            // purchase or purchaseAndClaim.
            if (!claims.consumeOne(mine.faction().id())) {
                throw new FactionException(FactionError.PERM_DENIED,
                        "no claims available — buy more first");
            }
            Claim c = new Claim(mine.faction().id(), world, chunkX, chunkZ, now, player.method_5667());
            claims.insertClaim(c);
            cacheLock.lock();
            try { ownerByChunk.put(c.key(), c.factionId()); } finally { cacheLock.unlock(); }
            factions.insertAuditEntry(mine.faction().id(), now, player.method_5667(),
                    player.method_7334().getName(), "CLAIM_PLACE", null, null,
                    "{\"world\":\"" + world + "\",\"x\":" + chunkX + ",\"z\":" + chunkZ + "}");
            return null;
        });
    }

    /** Un-claim a chunk and refund one slot. */
    public void unclaimChunk(class_3222 player, String world, int chunkX, int chunkZ) {
        Membership mine = requireMembership(player.method_5667());
        requirePerm(mine, Permission.CLAIM_MANAGE);
        Optional<UUID> ownerOpt = chunkOwner(world, chunkX, chunkZ);
        // Only chunks owned by the player's own faction can be unclaimed; an unclaimed chunk
        // reports NOT_FOUND.
        if (ownerOpt.isEmpty() || !ownerOpt.get().equals(mine.faction().id())) {
            throw new FactionException(FactionError.NOT_FOUND, "chunk not owned by your faction");
        }
        long now = clock.getAsLong();
        factions.inTransaction(s -> {
            // Deleting the row, removing the cache entry and refunding the slot all happen in one
            // transaction callback.
            claims.deleteClaim(world, chunkX, chunkZ);
            cacheLock.lock();
            try { ownerByChunk.remove(new Claim.ChunkKey(world, chunkX, chunkZ)); } finally { cacheLock.unlock(); }
            claims.refundOne(mine.faction().id());
            factions.insertAuditEntry(mine.faction().id(), now, player.method_5667(),
                    player.method_7334().getName(), "CLAIM_REMOVE", null, null,
                    "{\"world\":\"" + world + "\",\"x\":" + chunkX + ",\"z\":" + chunkZ + "}");
            return null;
        });
    }

    private Membership requireMembership(UUID uuid) {
        return factions.findMembership(uuid)
                .orElseThrow(() -> new FactionException(FactionError.NOT_FOUND, "no membership"));
    }

    private void requirePerm(Membership ms, Permission p) {
        // Leaders pass every permission check regardless of their rank's permission set.
        if (ms.rank().isLeader()) return;
        if (!ms.rank().permissions().contains(p)) {
            throw new FactionException(FactionError.PERM_DENIED, "missing perm: " + p.id());
        }
    }

}
