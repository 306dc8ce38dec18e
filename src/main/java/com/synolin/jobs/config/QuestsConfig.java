/*
 * Holds the daily reset time and an unmodifiable quest pool per job; the constructor gives every
 * JobType an entry, so jobs without quests yield empty results rather than null.
 */
package com.synolin.jobs.config;

import com.synolin.jobs.JobType;

import java.time.LocalTime;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Configuration des quêtes : heure du reset quotidien + pool de définitions par métier.
 */
public final class QuestsConfig {
    private final LocalTime resetTime;
    private final Map<JobType, List<QuestDefinition>> pools;

    public QuestsConfig(LocalTime resetTime, Map<JobType, List<QuestDefinition>> pools) {
        this.resetTime = resetTime;
        EnumMap<JobType, List<QuestDefinition>> copy = new EnumMap<>(JobType.class);
        for (JobType t : JobType.values()) {
            // List.copyOf makes each pool unmodifiable and rejects null elements; jobs absent from
            // the input get an empty list.
            copy.put(t, List.copyOf(pools.getOrDefault(t, List.of())));
        }
        this.pools = Collections.unmodifiableMap(copy);
    }

    public LocalTime resetTime() { return resetTime; }

    public List<QuestDefinition> pool(JobType job) {
        return pools.getOrDefault(job, List.of());
    }

    public Optional<QuestDefinition> find(JobType job, String questId) {
        if (questId == null) return Optional.empty();
        // Linear scan returning the first quest whose id matches; a null id returns empty before
        // reaching equals.
        return pool(job).stream().filter(q -> q.id().equals(questId)).findFirst();
    }
}
