package com.synolin.economy;

import java.math.BigInteger;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Free-for-everyone EconomyService fallback. Used when CobbleDollars is absent.
 * Logs a WARN once per run so an admin knows that nothing is being charged.
 */
public final class NoOpEconomyService implements EconomyService {

    private static final Logger LOG = LoggerFactory.getLogger("synolin/economy");
    /**
     * Static, so it is shared by every instance and the warning appears once per run.
     */
    private static boolean warnedOnce = false;

    private static void warn() {
        if (warnedOnce) return;
        warnedOnce = true;
        LOG.warn("[NoOpEconomy] Free purchases enabled — install CobbleDollars to charge players.");
    }

    @Override
    public BigInteger balance(class_3222 player) {
        // Long.MAX_VALUE makes any balance comparison by callers pass.
        return BigInteger.valueOf(Long.MAX_VALUE);
    }

    @Override
    public boolean canSpend(class_3222 player, BigInteger amount) {
        return true;
    }

    @Override
    public boolean spend(class_3222 player, BigInteger amount) {
        // Only spend triggers the warning; balance and canSpend stay silent.
        warn();
        return true;
    }

    @Override
    public void grant(class_3222 player, BigInteger amount) {
        // No-op: there is no balance to credit.
    }

    @Override
    public String currencyName() {
        return "(no economy)";
    }

    @Override
    public boolean isReal() {
        return false;
    }
}
