package com.synolin.grade.config;

import com.synolin.faction.FactionModule;

import java.math.BigInteger;

import net.minecraft.class_3222;

/**
 * Pré-requis « posséder au moins {@code amount} Cobbledollars en portefeuille ».
 *
 * <p>Si {@code consumeOnRankup} est vrai, le montant est débité au passage
 * de grade via l'économie du module Faction.
 */
public record MoneyRequirement(BigInteger amount, boolean consumeOnRankup)
        implements Requirement {

    @Override
    public RequirementProgress evaluate(class_3222 player) {
        BigInteger balance = FactionModule.economy().balance(player);
        // The check is done on BigInteger, so it is never affected by clamping.
        boolean met = balance.compareTo(amount) >= 0;
        return new RequirementProgress("money",
            "Cobbledollars",
            "minecraft:gold_nugget",
            clamp(balance), clamp(amount), met);
    }

    @Override
    public boolean met(class_3222 player) {
        // Overrides the default so the check skips building a progress snapshot and its clamping.
        return FactionModule.economy().balance(player).compareTo(amount) >= 0;
    }

    @Override
    public void consume(class_3222 player) {
        if (consumeOnRankup) {
            FactionModule.economy().spend(player, amount);
        }
    }

    /**
     * Display only: balances at or above Long.MAX_VALUE are shown as Long.MAX_VALUE.
     */
    private static long clamp(BigInteger v) {
        return v.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) >= 0
            ? Long.MAX_VALUE : v.longValue();
    }
}
