/*
 * Grants job XP to players and turns it into level-ups along each job's curve, advancing the daily
 * quest that matches the action and queueing changed players for saving. addXp and addRawXp both
 * load PlayerJobsData from the store, apply any active boost, pass the gain to applyXp, then mark
 * the player dirty and notify listeners; only addXp advances quests. The dirty set is filled by
 * markDirty and drained by flushDirty, which saves cached data for each marked player still in the
 * cache.
 */
package com.synolin.jobs.xp;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.config.JobRewardsConfig;
import com.synolin.jobs.config.JobXpConfig;
import com.synolin.jobs.config.JobsConfig;
import com.synolin.jobs.config.LevelCurve;
import com.synolin.jobs.config.QuestDefinition;
import com.synolin.jobs.data.DailyQuestState;
import com.synolin.jobs.data.JobProgress;
import com.synolin.jobs.data.PlayerDataStore;
import com.synolin.jobs.data.PlayerJobsData;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.class_3222;

/**
 * Service central de progression métier : ajout d'XP par action, application
 * des montées de niveau (multi-niveaux + courbe), avancement des quêtes
 * journalières, et marquage « données modifiées » pour la sauvegarde.
 */
public final class JobService {

    private final Supplier<JobsConfig> config;
    private final PlayerDataStore store;
    private final List<JobXpListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Concurrent set of player UUIDs awaiting a save; marking a player twice before a flush still
     * yields a single save.
     */
    private final Set<UUID> dirty = ConcurrentHashMap.newKeySet();

    /** {@code config} est un {@link Supplier} résolvant toujours la dernière config active. */
    public JobService(Supplier<JobsConfig> config, PlayerDataStore store) {
        this.config = config;
        this.store = store;
    }

    /** Abonne un consommateur d'XP. */
    public void addListener(JobXpListener listener) {
        listeners.add(listener);
    }

    /**
     * Accorde de l'XP pour une {@code actionId} d'un métier. Renvoie le résultat
     * de la montée de niveaux, ou {@code null} si l'action ne rapporte rien
     * (config absente, quantité nulle, XP nulle).
     */
    public XpGainResult addXp(class_3222 player, JobType job, String actionId, int count) {
        JobsConfig cfg = config.get();
        JobXpConfig xpCfg = cfg.xp(job);
        if (xpCfg == null || count <= 0) return null;
        // Widened to long before multiplying so a large count cannot overflow int; e.g. 5 XP per
        // action with count 3 gives 15, while an action worth 0 ends at the next check.
        long base = (long) xpCfg.xpFor(actionId) * count;
        if (base <= 0) return null;

        PlayerJobsData data = store.get(player.method_5667(), player.method_7334().getName());
        double boost = data.boostMultiplier(job, Instant.now());
        // The boost is read at the current instant and the product rounded; e.g. base 15 with
        // multiplier 1.5 gives 22.5, rounded to 23, and a negative product is clamped to 0.
        long gained = Math.max(0, Math.round(base * boost));
        if (gained <= 0) return null;

        // XP is applied first, then quest progress is counted in raw action units rather than XP,
        // then the player is marked dirty; listeners run last so they see the finished result.
        XpGainResult result = applyXp(data, job, xpCfg.curve(), gained);
        advanceQuest(data, job, actionId, count);
        markDirty(player.method_5667());
        notifyListeners(player, result);
        return result;
    }

    /** Accorde un montant d'XP déjà calculé, hors overrides d'action. */
    public XpGainResult addRawXp(class_3222 player, JobType job, long amount, boolean applyBoost) {
        // Skips the per-action table and quest progress; the job still needs an XP config to
        // supply its curve.
        JobXpConfig xpCfg = config.get().xp(job);
        if (xpCfg == null || amount <= 0) return null;
        PlayerJobsData data = store.get(player.method_5667(), player.method_7334().getName());
        long gained = amount;
        if (applyBoost) {
            gained = Math.max(0, Math.round(amount * data.boostMultiplier(job, Instant.now())));
        }
        if (gained <= 0) return null;
        XpGainResult result = applyXp(data, job, xpCfg.curve(), gained);
        markDirty(player.method_5667());
        notifyListeners(player, result);
        return result;
    }

    /** Force le niveau d'un métier (borné à 0..100), XP remise à zéro. */
    public void setLevel(class_3222 player, JobType job, int level) {
        PlayerJobsData data = store.get(player.method_5667(), player.method_7334().getName());
        var p = data.job(job);
        // Out-of-range values are clamped, e.g. 150 becomes MAX_LEVEL; unlike the XP paths, no
        // listener is notified and no reward list is built.
        p.setLevel(Math.max(LevelCurve.MIN_LEVEL, Math.min(LevelCurve.MAX_LEVEL, level)));
        p.setXp(0);
        p.setLevelReachedAt(System.currentTimeMillis());
        markDirty(player.method_5667());
    }

    /** Ajoute de l'XP globale au joueur. */
    public void addGlobalXp(class_3222 player, long amount) {
        // Zero or negative amounts change nothing and leave the player unmarked.
        if (amount <= 0) return;
        PlayerJobsData data = store.get(player.method_5667(), player.method_7334().getName());
        data.addGlobalXp(amount);
        markDirty(player.method_5667());
    }

    /**
     * Adds the gain to the level's XP, then repeatedly pays the current level's threshold: at
     * level 3 with 40 XP, a gain of 200 with thresholds 100 then 120 reaches level 4 with 140,
     * then level 5 with 20.
     */
    private XpGainResult applyXp(PlayerJobsData data, JobType job, LevelCurve curve, long gained) {
        var p = data.job(job);
        int oldLevel = p.level();
        p.setXp(p.xp() + gained);

        // Montée multi-niveaux : on consomme le seuil du niveau courant tant que possible.
        while (!curve.isMaxLevel(p.level())) {
            long need = curve.xpToNext(p.level());
            if (p.xp() < need) break;
            p.setXp(p.xp() - need);
            p.setLevel(p.level() + 1);
        }
        if (p.level() > oldLevel) p.setLevelReachedAt(System.currentTimeMillis());
        boolean maxed = curve.isMaxLevel(p.level());
        // At the cap any leftover XP is discarded, so the stored value stays 0.
        if (maxed) p.setXp(0);

        long xpToNext = maxed ? 0 : curve.xpToNext(p.level());
        // Rewards come from a fresh config.get(), separate from the config the caller looked up.
        List<Integer> unlocked = newlyUnlockedRewards(config.get().rewards(job), oldLevel, p.level());
        return new XpGainResult(job, gained, oldLevel, p.level(), p.xp(), xpToNext,
                maxed, unlocked, data.jobsLevel());
    }

    private static List<Integer> newlyUnlockedRewards(JobRewardsConfig rewards, int oldLevel, int newLevel) {
        List<Integer> out = new ArrayList<>();
        if (rewards == null || newLevel <= oldLevel) return out;
        // Checks each level crossed, including the new one: going from 3 to 5 tests levels 4 and
        // 5.
        for (int lvl = oldLevel + 1; lvl <= newLevel; lvl++) {
            if (rewards.hasReward(lvl)) out.add(lvl);
        }
        return out;
    }

    private void advanceQuest(PlayerJobsData data, JobType job, String actionId, int count) {
        DailyQuestState state = data.dailyQuests().get(job);
        // Nothing happens without a quest state, once the quest is completed, or with no assigned
        // quest id.
        if (state == null || state.completed() || state.questId() == null) return;
        QuestDefinition def = config.get().quests().find(job, state.questId()).orElse(null);
        // The quest must still exist in config and its action must equal actionId exactly,
        // case-sensitive.
        if (def == null || !def.action().equals(actionId)) return;
        state.setProgress(state.progress() + count);
        // Progress is capped at the objective: with objective 10, progress 8 plus count 5 is
        // stored as 10 and marked completed, so later calls stop at the earlier guard.
        if (state.progress() >= def.objective()) {
            state.setProgress(def.objective());
            state.setCompleted(true);
        }
    }

    private void notifyListeners(class_3222 player, XpGainResult result) {
        // Each listener runs in turn; a RuntimeException is logged and swallowed so the remaining
        // listeners still run and the caller still gets its result.
        for (JobXpListener l : listeners) {
            try {
                l.onXpGain(player, result);
            } catch (RuntimeException e) {
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Listener XP a échoué : {}", e.toString());
            }
        }
    }

    public void markDirty(UUID uuid) {
        dirty.add(uuid);
    }

    /** Sauvegarde les joueurs marqués modifiés. */
    public void flushDirty() {
        if (dirty.isEmpty()) return;
        // Iterates a copy and removes each UUID before saving, so a mark added during the save
        // keeps that player queued for the next flush.
        for (UUID uuid : Set.copyOf(dirty)) {
            dirty.remove(uuid);
            PlayerJobsData data = store.getCached(uuid);
            // Players no longer cached are skipped, and their mark is dropped.
            if (data != null) store.save(data);
        }
    }
}
