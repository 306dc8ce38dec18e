package com.synolin.jobs;

import com.synolin.SynolinMod;
import com.synolin.jobs.command.JobsCommand;
import com.synolin.jobs.config.JobsConfig;
import com.synolin.jobs.config.JobsConfigLoader;
import com.synolin.jobs.data.PlayerDataStore;
import com.synolin.jobs.data.PlayerJobsData;
import com.synolin.jobs.event.JobBlockHooks;
import com.synolin.jobs.event.JobCobblemonHooks;
import com.synolin.jobs.leaderboard.LeaderboardService;
import com.synolin.jobs.potion.JobPotionHandler;
import com.synolin.jobs.quest.QuestService;
import com.synolin.jobs.reward.RewardService;
import com.synolin.jobs.ui.JobsUi;
import com.synolin.jobs.xp.JobService;
import com.synolin.network.JobXpGainPayload;

import java.time.LocalDateTime;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Entry point of the jobs module. Every accessor returns null until register() has run.
 * The craft, smelt, fishing and block-place hooks are reached through mixins, not from here.
 */
public final class JobsModule {

    /** Dirty data is saved and daily quests are checked once a minute (20 ticks a second). */
    private static final int TICK_INTERVAL = 20 * 60;
    /** The leaderboards are rebuilt from disk at most every five minutes. */
    private static final long LEADERBOARD_MAX_AGE_MS = 5 * 60 * 1000L;

    private static JobsConfig config;
    private static PlayerDataStore dataStore;
    private static JobService service;
    private static RewardService rewards;
    private static QuestService quests;
    private static LeaderboardService leaderboard;
    private static int ticksUntilPeriodic;

    private JobsModule() {}

    public static void register() {
        config = JobsConfigLoader.load();
        dataStore = new PlayerDataStore(JobsConfigLoader.CONFIG_DIR);
        // Services read config() through a reference, so a swapped config reaches them.
        service = new JobService(JobsModule::config, dataStore);
        rewards = new RewardService(JobsModule::config, dataStore);
        quests = new QuestService(JobsModule::config, dataStore, service);
        leaderboard = new LeaderboardService(dataStore);

        // The HUD gets every gain; the gain is a long in the result and an int on the wire.
        service.addListener((player, r) -> {
            if (ServerPlayNetworking.canSend(player, JobXpGainPayload.ID)) {
                ServerPlayNetworking.send(player, new JobXpGainPayload(
                        r.job().id(), (int) Math.min(Integer.MAX_VALUE, r.gained()),
                        r.newLevel(), r.percent(), r.maxed()));
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.method_32311();
            PlayerJobsData data = dataStore.get(p.method_5667(), p.method_7334().getName());
            // The leaderboards read the cached name, so a renamed player shows under the new one.
            data.setName(p.method_7334().getName());
            resetQuestsIfDue(data);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                dataStore.unload(handler.method_32311().method_5667()));

        // Runs on the first tick, then every TICK_INTERVAL ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (--ticksUntilPeriodic <= 0) {
                ticksUntilPeriodic = TICK_INTERVAL;
                periodic(server);
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            service.flushDirty();
            dataStore.saveAll();
        });

        JobBlockHooks.register();
        JobCobblemonHooks.register();
        JobPotionHandler.register();
        JobsUi.register();
        JobsCommand.register();
        SynolinMod.LOGGER.info("[PokéTopia][Jobs] Module chargé");
    }

    private static void periodic(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            PlayerJobsData data = dataStore.getCached(p.method_5667());
            if (data != null) resetQuestsIfDue(data);
        }
        service.flushDirty();
        long now = System.currentTimeMillis();
        if (leaderboard.lastBuild() < 0 || now - leaderboard.lastBuild() >= LEADERBOARD_MAX_AGE_MS) {
            leaderboard.rebuild(now);
        }
    }

    /** Draws new daily quests when the quest day has changed; the next flush saves them. */
    private static void resetQuestsIfDue(PlayerJobsData data) {
        if (quests.ensureDailyReset(data, LocalDateTime.now())) service.markDirty(data.uuid());
    }

    public static JobsConfig config() { return config; }
    public static PlayerDataStore data() { return dataStore; }
    public static JobService service() { return service; }
    public static RewardService rewards() { return rewards; }
    public static QuestService quests() { return quests; }
    public static LeaderboardService leaderboard() { return leaderboard; }
}
