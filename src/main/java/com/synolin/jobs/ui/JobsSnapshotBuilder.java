/*
 * Gathers one player's jobs state into nested maps and lists and serializes them with Gson into a
 * single JSON string for the menu front end. The root holds the player name, the quest reset time,
 * a global jobs-level block and one block per JobType in enum order, each combining stored player
 * data, the current config, leaderboard positions and the active daily quest. LinkedHashMap is
 * used for the objects so the JSON keys keep the insertion order written here. The builder keeps
 * no state; every call reads the modules afresh.
 */
package com.synolin.jobs.ui;

import com.google.gson.Gson;
import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;
import com.synolin.jobs.config.JobRewardsConfig;
import com.synolin.jobs.config.JobXpConfig;
import com.synolin.jobs.config.QuestDefinition;
import com.synolin.jobs.config.RewardEntry;
import com.synolin.jobs.config.XpAction;
import com.synolin.jobs.data.DailyQuestState;
import com.synolin.jobs.data.PlayerJobsData;
import com.synolin.jobs.leaderboard.LeaderboardService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/** Construit le snapshot JSON de {@code /jobs} envoyé au front. */
public final class JobsSnapshotBuilder {

    private static final Gson GSON = new Gson();
    /**
     * Number of leaderboard entries requested for each track's top list.
     */
    private static final int LEADERBOARD_TOP = 10;

    private JobsSnapshotBuilder() {
    }

    public static String build(class_3222 player) {
        PlayerJobsData data = JobsModule.data().get(player.method_5667(), player.method_7334().getName());
        JobsModule.rewards();
        LeaderboardService lb = JobsModule.leaderboard();
        UUID uuid = player.method_5667();

        Map<String, Object> root = new LinkedHashMap<>();
        root.put("player", Map.of("name", player.method_7334().getName()));
        root.put("resetHour", JobsModule.config().quests().resetTime().toString());

        // Niveau Global
        Map<String, Object> jl = new LinkedHashMap<>();
        int jlLevel = data.jobsLevel();
        jl.put("level", jlLevel);
        jl.put("xp", data.globalXp());
        // The string 'jobslevel' names the global track in the leaderboard; JobsUi uses the same
        // string to route global claims.
        jl.put("rank", lb.rank("jobslevel", uuid));
        jl.put("rewards", rewardLadder(JobsModule.config().jobsLevelRewards(), jlLevel,
                data.jobsLevelClaimedRewards()));
        jl.put("leaderboard", leaderboard(lb, "jobslevel", uuid, jlLevel));
        root.put("jobsLevel", jl);

        // Métiers
        List<Object> jobs = new ArrayList<>();
        for (JobType job : JobType.values()) {
            JobXpConfig xpCfg = JobsModule.config().xp(job);
            int level = data.job(job).level();
            boolean maxed = xpCfg.curve().isMaxLevel(level);
            // At max level xpNeed is 0 and xpToNext is not called for that level.
            long xpNeed = maxed ? 0 : xpCfg.curve().xpToNext(level);

            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", job.id());
            j.put("name", job.displayName());
            j.put("level", level);
            j.put("xp", data.job(job).xp());
            j.put("xpNeed", xpNeed);
            j.put("maxed", maxed);
            j.put("rank", lb.rank(job.id(), uuid));
            j.put("xpActions", xpActions(xpCfg));
            // Each job's ladder is built from that job's own reward config and claimed set.
            j.put("rewards", rewardLadder(JobsModule.config().rewards(job), level, data.job(job).claimedRewards()));
            j.put("leaderboard", leaderboard(lb, job.id(), uuid, level));
            j.put("quest", quest(data, job));
            jobs.add(j);
        }
        root.put("jobs", jobs);

        return GSON.toJson(root);
    }

    private static List<Object> xpActions(JobXpConfig cfg) {
        List<Object> list = new ArrayList<>();
        for (XpAction a : cfg.actions().values()) {
            // Map.of rejects null keys and values, so each action needs a non-null id and display.
            list.add(Map.of("action", a.id(), "display", a.display(), "xp", a.xp()));
        }
        return list;
    }

    private static List<Object> rewardLadder(JobRewardsConfig cfg, int currentLevel, java.util.Set<Integer> claimed) {
        List<Object> list = new ArrayList<>();
        for (RewardEntry e : cfg.byLevel().values()) {
            // Same precedence as RewardService.state: claimed first, then a level at or below the
            // current one is available, otherwise locked; the two must agree or the menu would
            // offer claims the service refuses.
            String state = claimed.contains(e.level()) ? "claimed"
                    : (e.level() <= currentLevel ? "available" : "locked");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("level", e.level());
            m.put("material", e.material());
            m.put("name", e.name());
            m.put("lore", e.lore());
            m.put("state", state);
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> leaderboard(LeaderboardService lb, String track, UUID uuid, int myLevel) {
        List<Object> top = new ArrayList<>();
        // Map.of here also requires each leaderboard entry's name to be non-null.
        for (LeaderboardService.Entry e : lb.top(track, LEADERBOARD_TOP)) {
            top.add(Map.of("name", e.name(), "level", e.level()));
        }
        Map<String, Object> me = new LinkedHashMap<>();
        // The player's rank is fetched again here, so it appears both in the track block and
        // inside its leaderboard under me.
        me.put("rank", lb.rank(track, uuid));
        me.put("level", myLevel);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("top", top);
        out.put("me", me);
        return out;
    }

    private static Map<String, Object> quest(PlayerJobsData data, JobType job) {
        DailyQuestState state = data.dailyQuests().get(job);
        QuestDefinition def = JobsModule.quests().activeDefinition(data, job);
        // Without both a stored daily state and an active definition, the job's quest value is
        // null.
        if (state == null || def == null) {
            return null;
        }
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", def.id());
        q.put("name", def.display());
        // Description lines are joined with single spaces into one string, e.g. ['Mine', '20
        // blocks'] gives 'Mine 20 blocks'.
        q.put("desc", String.join(" ", def.description()));
        q.put("action", def.action());
        q.put("objective", def.objective());
        q.put("progress", state.progress());
        q.put("completed", state.completed());
        q.put("claimed", state.claimed());
        q.put("jobXp", def.jobXp());
        q.put("globalXp", def.globalXp());
        return q;
    }
}
