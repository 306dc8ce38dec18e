package com.synolin.economy;

import java.math.BigInteger;

import net.minecraft.class_3222;

/**
 * Pluggable economy provider. The `factions` module uses it to charge for
 * chunk purchases. There are two implementations:
 * {@link CobbleDollarsEconomyService} (bridges via reflection — zero compile-time dependency)
 * and {@link NoOpEconomyService} (free for everyone, with a warning log so admins know).
 *
 * The interface uses BigInteger to stay compatible with CobbleDollars' arbitrary-precision
 * balances.
 */
public interface EconomyService {

    /** Current balance. */
    BigInteger balance(class_3222 player);

    /** True if the player has enough to spend `amount`. */
    boolean canSpend(class_3222 player, BigInteger amount);

    /**
     * Attempts to deduct `amount` atomically. Returns true on success, false if
     * the balance is insufficient (no partial deduction). For the NoOp service,
     * always returns true.
     */
    boolean spend(class_3222 player, BigInteger amount);

    /** Grants `amount` to the player (e.g. refund, admin bonus). No-op for the NoOp service. */
    void grant(class_3222 player, BigInteger amount);

    /** Human-readable currency name: "PokéDollars" or "(no economy)" for NoOp. */
    String currencyName();

    /** True if this implementation actually charges. */
    boolean isReal();
}
