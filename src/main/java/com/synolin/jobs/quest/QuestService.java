package com.synolin.jobs.quest;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.config.JobsConfig;
import com.synolin.jobs.config.QuestDefinition;
import com.synolin.jobs.data.DailyQuestState;
import com.synolin.jobs.data.PlayerDataStore;
import com.synolin.jobs.data.PlayerJobsData;
import com.synolin.jobs.xp.JobService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Daily quests: 1 random quest per job at each reset (reset hour from
 * config). Claiming grants the reward + configured commands.
 */
public final class QuestService {

    private final Supplier<JobsConfig> config;
    private final PlayerDataStore store;
    private final JobService jobs;
    private final Random random = new Random();

    public QuestService(Supplier<JobsConfig> config, PlayerDataStore store, JobService jobs) {
        this.config = config;
        this.store = store;
        this.jobs = jobs;
    }

    /**
     * Ensure today's quests exist for this player (auto reset at the
     * configured hour). Returns true if a reset was performed.
     */
    public boolean ensureDailyReset(PlayerJobsData data, LocalDateTime now) {
        LocalDate questDay = currentQuestDay(now);
        // A player with no recorded reset day never matches, so the first call always draws
        // quests.
        if (questDay.equals(data.lastQuestReset())) return false;

        for (JobType job : JobType.values()) {
            // Overwrites every job's quest, dropping progress and any completed but unclaimed
            // reward.
            data.dailyQuests().put(job, drawQuest(job));
        }
        data.setLastQuestReset(questDay);
        return true;
    }

    /** If now is before the reset time, we are still in "yesterday's" quest day. */
    private LocalDate currentQuestDay(LocalDateTime now) {
        LocalTime reset = config.get().quests().resetTime();
        // With a 06:00 reset, 05:59 on the 2nd still counts as the 1st, and 06:00 starts the 2nd.
        return now.toLocalTime().isBefore(reset) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
    }

    private DailyQuestState drawQuest(JobType job) {
        List<QuestDefinition> pool = config.get().quests().pool(job);
        // An empty pool stores a null quest id, which claimQuest and activeDefinition treat as
        // having no quest.
        if (pool.isEmpty()) return new DailyQuestState(null, 0, false, false);
        QuestDefinition picked = pool.get(random.nextInt(pool.size()));
        return new DailyQuestState(picked.id(), 0, false, false);
    }

    /**
     * Claim the reward for a completed quest: job XP + global XP +
     * configured commands.
     *
     * @return true if the claim went through.
     */
    public boolean claimQuest(class_3222 player, JobType job) {
        PlayerJobsData data = store.get(player.method_5667(), player.method_7334().getName());
        DailyQuestState state = data.dailyQuests().get(job);
        // Only a completed, not yet claimed quest passes, so a reward cannot be claimed twice.
        if (state == null || state.questId() == null || !state.completed() || state.claimed()) {
            return false;
        }
        QuestDefinition def = config.get().quests().find(job, state.questId()).orElse(null);
        // A quest removed from the config after being drawn can no longer be claimed.
        if (def == null) return false;

        if (def.jobXp() > 0) jobs.addRawXp(player, job, def.jobXp(), false);
        if (def.globalXp() > 0) jobs.addGlobalXp(player, def.globalXp());
        runCommands(player, def);

        // Set only after rewards and commands have run. Command failures are caught, so they never
        // block the claim.
        state.setClaimed(true);
        store.save(data);
        return true;
    }

    /** Definition of the player's current quest for a job, or null. */
    public QuestDefinition activeDefinition(PlayerJobsData data, JobType job) {
        DailyQuestState state = data.dailyQuests().get(job);
        if (state == null || state.questId() == null) return null;
        return config.get().quests().find(job, state.questId()).orElse(null);
    }

    private void runCommands(class_3222 player, QuestDefinition def) {
        MinecraftServer server = player.method_5682();
        // Without a server the commands are skipped, but the claim still succeeds.
        if (server == null) return;
        for (String raw : def.commands()) {
            if (raw == null || raw.isBlank()) continue;
            // Every occurrence of %player% is replaced with the player's name.
            String cmd = raw.replace("%player%", player.method_7334().getName());
            try {
                server.method_3734().method_44252(server.method_3739(), cmd);
            } catch (Exception e) {
                // A failing command is logged and the remaining commands still run.
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Commande quête échouée '{}' : {}", cmd, e.getMessage());
            }
        }
    }
}
