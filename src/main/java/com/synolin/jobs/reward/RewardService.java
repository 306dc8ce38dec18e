/*
 * Decides and applies reward claims for two kinds of track: each job's level ladder and the global
 * jobs level. A level's state comes from the player's stored level and claimed set, and a claim
 * goes ahead only from AVAILABLE. Claiming runs the level's configured commands on the server,
 * then records the level as claimed and saves the player data through the store. Config is read
 * through the supplier on each call, so a replaced config takes effect on the next claim.
 */
package com.synolin.jobs.reward;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.config.JobRewardsConfig;
import com.synolin.jobs.config.JobsConfig;
import com.synolin.jobs.config.RewardEntry;
import com.synolin.jobs.data.PlayerDataStore;
import com.synolin.jobs.data.PlayerJobsData;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Logique de récompenses : un palier est "réclamé" si et seulement s'il figure dans les paliers
 * réclamés du joueur. Claim ligne par ligne, claim-all séquentiel ; les commandes du palier sont
 * exécutées par le serveur.
 */
public final class RewardService {

    private final Supplier<JobsConfig> config;
    private final PlayerDataStore store;

    public RewardService(Supplier<JobsConfig> config, PlayerDataStore store) {
        this.config = config;
        this.store = store;
    }

    // --- États ---------------------------------------------------------------------------

    public RewardState stateJob(PlayerJobsData data, JobType job, int level) {
        return state(level, data.job(job).level(), data.job(job).claimedRewards());
    }

    public RewardState stateJobsLevel(PlayerJobsData data, int level) {
        return state(level, data.jobsLevel(), data.jobsLevelClaimedRewards());
    }

    /**
     * Claimed takes priority over level: a level already in the set stays CLAIMED even if the
     * current level is lower. Otherwise, with current level 5, reward level 5 is AVAILABLE and 6
     * is LOCKED.
     */
    private static RewardState state(int rewardLevel, int currentLevel, java.util.Set<Integer> claimed) {
        if (claimed.contains(rewardLevel)) {
            return RewardState.CLAIMED;
        }
        return rewardLevel <= currentLevel ? RewardState.AVAILABLE : RewardState.LOCKED;
    }

    // --- Claims par métier ------------------------------------------------------------------

    public boolean claimJob(class_3222 player, JobType job, int level) {
        PlayerJobsData data = data(player);
        if (stateJob(data, job, level) != RewardState.AVAILABLE) {
            return false;
        }
        // A level with no configured entry gives null; no command runs, but the level is still
        // marked claimed and saved.
        RewardEntry entry = config.get().rewards(job).at(level).orElse(null);
        // Commands run before the level is recorded; runCommands logs a failing command and does
        // not throw, so the level is still marked.
        runCommands(player, entry);
        data.job(job).markClaimed(level);
        store.save(data);
        return true;
    }

    /** Réclame tous les paliers disponibles, séquentiellement ; retourne le nombre réclamé. */
    public int claimAllJob(class_3222 player, JobType job) {
        PlayerJobsData data = data(player);
        JobRewardsConfig rewards = config.get().rewards(job);
        int currentLevel = data.job(job).level();
        int count = 0;
        // Walks entries in the map's iteration order and stops at the first one above the player's
        // level. Example: entries 5, 10, 15, current level 12, already claimed {5}: 5 is skipped,
        // 10 is claimed, 15 ends the loop, result 1.
        for (RewardEntry entry : rewards.byLevel().values()) {
            if (entry.level() > currentLevel) {
                break; // la map est triée : les paliers suivants sont verrouillés
            }
            if (data.job(job).hasClaimed(entry.level())) {
                continue;
            }
            runCommands(player, entry);
            data.job(job).markClaimed(entry.level());
            count++;
        }
        // Saves once for the whole batch, and not at all when nothing was claimed.
        if (count > 0) {
            store.save(data);
        }
        return count;
    }

    // --- Claims Niveau Global ---------------------------------------------------------------

    public boolean claimJobsLevel(class_3222 player, int level) {
        PlayerJobsData data = data(player);
        if (stateJobsLevel(data, level) != RewardState.AVAILABLE) {
            return false;
        }
        RewardEntry entry = config.get().jobsLevelRewards().at(level).orElse(null);
        runCommands(player, entry);
        // Recorded by adding to the set returned by jobsLevelClaimedRewards(), the same set
        // stateJobsLevel reads back.
        data.jobsLevelClaimedRewards().add(level);
        store.save(data);
        return true;
    }

    public int claimAllJobsLevel(class_3222 player) {
        PlayerJobsData data = data(player);
        int current = data.jobsLevel();
        int count = 0;
        // Same ordered early-exit walk as claimAllJob, against the global level and its own
        // claimed set.
        for (RewardEntry entry : config.get().jobsLevelRewards().byLevel().values()) {
            if (entry.level() > current) {
                break;
            }
            if (data.jobsLevelClaimedRewards().contains(entry.level())) {
                continue;
            }
            runCommands(player, entry);
            data.jobsLevelClaimedRewards().add(entry.level());
            count++;
        }
        if (count > 0) {
            store.save(data);
        }
        return count;
    }

    /** Retire tous les claims d'un métier. */
    public void resetJob(class_3222 player, JobType job) {
        PlayerJobsData data = data(player);
        // Only the claimed set is cleared; the job's level stays, so every configured level at or
        // below it becomes AVAILABLE again.
        data.job(job).claimedRewards().clear();
        store.save(data);
    }

    /**
     * Looks up the player's data in the store from two values taken from the player, the second
     * being the name also used for %player%.
     */
    private PlayerJobsData data(class_3222 player) {
        return store.get(player.method_5667(), player.method_7334().getName());
    }

    private void runCommands(class_3222 player, RewardEntry entry) {
        if (entry == null) {
            return;
        }
        // With no server the entry's commands are skipped silently, yet the calling claim still
        // marks the level claimed.
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        for (String raw : entry.commands()) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // Each %player% becomes the player's name, so a configured command such as 'give
            // %player% diamond 1' targets the claimer.
            String cmd = raw.replace("%player%", player.method_7334().getName());
            try {
                server.method_3734().method_44252(server.method_3739(), cmd);
            } catch (Exception e) {
                // Une commande qui casse ne fait pas échouer le claim.
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Commande récompense échouée '{}' : {}", cmd, e.getMessage());
            }
        }
    }
}
