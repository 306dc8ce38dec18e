package com.synolin.jobs.config;

import java.util.Collections;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Paliers de récompenses pour une catégorie (un métier, ou le niveau global).
 * {@link #byLevel()} est trié par niveau ; {@code at(niveau)} donne l'entrée s'il y en a une.
 */
public final class JobRewardsConfig {
    private final TreeMap<Integer, RewardEntry> byLevel;

    public JobRewardsConfig(TreeMap<Integer, RewardEntry> byLevel) {
        // Copied so later changes to the caller's map cannot alter this config.
        this.byLevel = new TreeMap<>(byLevel);
    }

    public NavigableMap<Integer, RewardEntry> byLevel() {
        return Collections.unmodifiableNavigableMap(byLevel);
    }

    /**
     * Exact match only: a level between two tiers gives empty, not the lower tier.
     */
    public Optional<RewardEntry> at(int level) {
        return Optional.ofNullable(byLevel.get(level));
    }

    public boolean hasReward(int level) {
        return byLevel.containsKey(level);
    }
}
