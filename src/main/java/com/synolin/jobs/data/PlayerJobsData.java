/*
 * Holds one player's in-memory job state: a JobProgress for each job type, the global XP and
 * claimed job-level rewards, and per-job daily quests and boosts. Its maps and set are returned
 * live, so callers change them directly, and PlayerDataStore reads and writes all of these fields.
 */
package com.synolin.jobs.data;

import com.synolin.jobs.JobType;

import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Données de progression métier d'un joueur, en mémoire. Un seul objet par joueur regroupe
 * tous les métiers.
 */
public final class PlayerJobsData {

    private final UUID uuid;
    private String name;

    /**
     * Filled in the constructor for every JobType, so job(type) returns non-null for any enum
     * value.
     */
    private final Map<JobType, JobProgress> jobs = new EnumMap<>(JobType.class);
    /**
     * TreeSet keeps claimed levels unique and in ascending order; duplicates added from a file
     * collapse.
     */
    private final TreeSet<Integer> jobsLevelClaimedRewards = new TreeSet<>();

    /** XP cumulée globale (jamais négative). */
    private long globalXp;

    /**
     * Null until a reset date is set or loaded.
     */
    private LocalDate lastQuestReset;
    private final Map<JobType, DailyQuestState> dailyQuests = new EnumMap<>(JobType.class);
    private final Map<JobType, BoostState> boosts = new EnumMap<>(JobType.class);

    public PlayerJobsData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        for (JobType t : JobType.values()) {
            jobs.put(t, new JobProgress());
        }
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public void setName(String name) { this.name = name; }

    public JobProgress job(JobType type) { return jobs.get(type); }
    public Map<JobType, JobProgress> jobs() { return jobs; }

    /**
     * Recomputed on each call rather than stored; example: three jobs at levels 2, 4 and 1 give 7.
     */
    public int jobsLevel() {
        int sum = 0;
        for (JobProgress p : jobs.values()) sum += p.level();
        return sum;
    }

    public TreeSet<Integer> jobsLevelClaimedRewards() { return jobsLevelClaimedRewards; }

    public long globalXp() { return globalXp; }

    /** Ajoute de l'XP globale ; les montants nuls ou négatifs sont ignorés. */
    public void addGlobalXp(long amount) {
        if (amount > 0L) this.globalXp += amount;
    }

    public void setGlobalXp(long globalXp) {
        // Negative input becomes 0, so -5 gives 0.
        this.globalXp = Math.max(0L, globalXp);
    }

    public LocalDate lastQuestReset() { return lastQuestReset; }
    public void setLastQuestReset(LocalDate date) { this.lastQuestReset = date; }

    public Map<JobType, DailyQuestState> dailyQuests() { return dailyQuests; }
    public Map<JobType, BoostState> boosts() { return boosts; }

    /** Boost actif à l'instant donné (1.0 si expiré ou absent). */
    public double boostMultiplier(JobType job, java.time.Instant now) {
        BoostState b = boosts.get(job);
        // Example: a boost of 1.5 expiring later gives 1.5; once now reaches expiresAt, or with a
        // multiplier of 1.0, the result is 1.0.
        return (b != null && b.isActive(now)) ? b.multiplier() : 1.0;
    }

}
