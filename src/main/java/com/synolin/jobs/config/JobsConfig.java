/*
 * Immutable root of the jobs configuration, holding one xp and one rewards entry per job plus the
 * global-level rewards and quest settings; the accessors return the stored objects directly.
 */
package com.synolin.jobs.config;

import com.synolin.jobs.JobType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Configuration complète du système de Métiers (données immuables) :
 * XP des métiers, récompenses (métiers + niveau global) et quêtes.
 */
public final class JobsConfig {
    private final Map<JobType, JobXpConfig> xp;
    private final Map<JobType, JobRewardsConfig> rewards;
    private final JobRewardsConfig jobsLevelRewards;
    private final QuestsConfig quests;

    public JobsConfig(Map<JobType, JobXpConfig> xp,
                      Map<JobType, JobRewardsConfig> rewards,
                      JobRewardsConfig jobsLevelRewards,
                      QuestsConfig quests) {
        // The EnumMap copies detach these maps from the caller's maps; this copy constructor needs
        // an EnumMap or a non-empty map, and the loader passes EnumMaps.
        this.xp = new EnumMap<>(xp);
        this.rewards = new EnumMap<>(rewards);
        this.jobsLevelRewards = jobsLevelRewards;
        this.quests = quests;
    }

    public JobXpConfig xp(JobType job) { return xp.get(job); }

    public JobRewardsConfig rewards(JobType job) { return rewards.get(job); }

    public JobRewardsConfig jobsLevelRewards() { return jobsLevelRewards; }

    public QuestsConfig quests() { return quests; }
}
