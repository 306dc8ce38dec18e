/*
 * Connects the economy interface to the CobbleDollars mod through reflection, so that mod only has
 * to be present when the game runs. tryCreate looks up one class and its three static methods, and
 * returns null on any failure so the caller can pick another service. balance reads through the
 * getter, and canSpend asks the mod's canBuy. spend and grant read the balance, then write a new
 * total through the setter.
 */
package com.synolin.economy;

import java.lang.reflect.Method;
import java.math.BigInteger;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EconomyService backed by fr.harmex.cobbledollars. Bridged via Java reflection
 * so that Synolin doesn't compile-time-depend on CobbleDollars: the module works
 * even when CobbleDollars is absent from the classpath,
 * activating only if the jar is present at runtime.
 */
public final class CobbleDollarsEconomyService implements EconomyService {

    private static final Logger LOG = LoggerFactory.getLogger("synolin/economy");

    /**
     * Kotlin extension functions appear to Java as static methods that take the player first, so
     * each invoke below passes null as its target.
     */
    private static final String PLAYER_EXTENSION_CLASS = "fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt";

    private final Method getMethod;
    private final Method setMethod;
    private final Method canBuyMethod;

    private CobbleDollarsEconomyService(Method getter, Method setter, Method canBuy) {
        this.getMethod = getter;
        this.setMethod = setter;
        this.canBuyMethod = canBuy;
    }

    /**
     * Attempts to bind the reflection targets. Never throws — returns null on failure.
     */
    public static CobbleDollarsEconomyService tryCreate() {
        try {
            Class<?> ext = Class.forName(PLAYER_EXTENSION_CLASS);
            Method get = ext.getMethod("getCobbleDollars", class_1657.class);
            Method set = ext.getMethod("setCobbleDollars", class_1657.class, BigInteger.class);
            Method canBuy = ext.getMethod("canBuy", class_1657.class, BigInteger.class);
            LOG.info("CobbleDollars detected — economy enabled.");
            return new CobbleDollarsEconomyService(get, set, canBuy);
        } catch (Throwable t) {
            LOG.info("CobbleDollars not on the classpath ({}). Falling back to NoOp economy.",
                    t.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public BigInteger balance(class_3222 player) {
        try {
            Object result = getMethod.invoke(null, player);
            // A null result or one of another type counts as a zero balance.
            return result instanceof BigInteger bi ? bi : BigInteger.ZERO;
        } catch (Throwable t) {
            LOG.warn("CobbleDollars getBalance failed for {}: {}",
                    player.method_5477().getString(), t.toString());
            return BigInteger.ZERO;
        }
    }

    @Override
    public boolean canSpend(class_3222 player, BigInteger amount) {
        try {
            Object r = canBuyMethod.invoke(null, player, amount);
            return r instanceof Boolean b && b;
        } catch (Throwable t) {
            // If canBuy fails, compare against balance instead, e.g. balance 100 and amount 150
            // gives false.
            return balance(player).compareTo(amount) >= 0;
        }
    }

    @Override
    public synchronized boolean spend(class_3222 player, BigInteger amount) {
        if (amount.signum() <= 0) {
            return true;
        }
        // Example: a balance of 50 and an amount of 30 writes 20, while an amount of 60 returns
        // false and writes nothing.
        BigInteger current = balance(player);
        if (current.compareTo(amount) < 0) {
            return false;
        }
        try {
            setMethod.invoke(null, player, current.subtract(amount));
            return true;
        } catch (Throwable t) {
            LOG.warn("CobbleDollars spend failed: {}", t.toString());
            return false;
        }
    }

    @Override
    public void grant(class_3222 player, BigInteger amount) {
        if (amount.signum() <= 0) {
            return;
        }
        // Adds to the current balance, e.g. 20 + 5 writes 25. A failure is only logged, so the
        // caller is not told.
        BigInteger current = balance(player);
        try {
            setMethod.invoke(null, player, current.add(amount));
        } catch (Throwable t) {
            LOG.warn("CobbleDollars grant failed: {}", t.toString());
        }
    }

    @Override
    public String currencyName() {
        return "PokéDollars";
    }

    @Override
    public boolean isReal() {
        return true;
    }
}
