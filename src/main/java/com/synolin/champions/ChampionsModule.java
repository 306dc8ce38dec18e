/*
 * Wires the champions feature together: register() loads the config and French messages, picks an
 * economy, builds every manager once into static fields, links battle resolution and expiry to the
 * managers, and hooks server lifecycle, player connection and tick events. State is loaded from a
 * champions folder when the server starts and saved while it stops. The tick handler advances
 * battles and challenges and sweeps and flushes profiles at fixed tick intervals. Other code
 * reaches the shared managers through the static getters, which return null until register() has
 * run.
 */
package com.synolin.champions;

import com.synolin.SynolinMod;
import com.synolin.champions.battle.BattleHook;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.battle.TrackedBattle;
import com.synolin.champions.command.ChampionCommand;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.config.ChampionsConfigLoader;
import com.synolin.champions.config.Messages;
import com.synolin.champions.manager.ArenaManager;
import com.synolin.champions.manager.BattleManager;
import com.synolin.champions.manager.ChallengeService;
import com.synolin.champions.manager.ChampionManager;
import com.synolin.champions.manager.HistoryManager;
import com.synolin.champions.manager.LeaderboardService;
import com.synolin.champions.manager.PlayerProfileManager;
import com.synolin.champions.manager.PointsManager;
import com.synolin.champions.manager.QueueManager;
import com.synolin.champions.manager.ResolutionService;
import com.synolin.champions.manager.ShopManager;
import com.synolin.champions.manager.TitleManager;
import com.synolin.champions.ui.ChampionsUi;
import com.synolin.economy.CobbleDollarsEconomyService;
import com.synolin.economy.EconomyService;
import com.synolin.economy.NoOpEconomyService;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class ChampionsModule {
    /**
     * Messages are loaded for this one language both at registration and on reload.
     */
    private static final String LANG = "fr";
    /**
     * Battles and challenges advance on every 20th server tick, about once a second at Minecraft's
     * standard 20 ticks per second.
     */
    private static final int BATTLE_TICK_INTERVAL = 20;

    /**
     * The weekly sweep and profile flush run on every 200th tick, ten times less often than battle
     * ticking.
     */
    private static final int PROFILE_FLUSH_INTERVAL = 200;

    /**
     * reload() replaces this field wholesale; managers get a supplier that reads the field rather
     * than the object itself, so they see a reloaded config without being rebuilt.
     */
    private static ChampionsConfig config;
    private static Messages messages;
    private static EconomyService economy;
    private static ChampionManager champions;
    private static ArenaManager arenas;
    private static PlayerProfileManager profiles;
    private static QueueManager queue;
    private static PointsManager points;
    private static TitleManager title;
    private static ShopManager shop;
    private static HistoryManager history;
    private static LeaderboardService leaderboard;
    private static BattleManager battles;
    private static ChallengeService challenge;
    /**
     * Set on server start and cleared on stop, so server() is null outside a running server.
     */
    private static MinecraftServer server;

    /**
     * The tick handler counts these independently and resets each to zero when its interval is
     * reached.
     */
    private static int battleTickCounter;
    private static int profileTickCounter;

    private ChampionsModule() {
    }

    /**
     * Call once, before the server starts; a second call would build new managers and register
     * every event handler again.
     */
    public static void register() {
        config = ChampionsConfigLoader.load();
        messages = Messages.load(LANG);

        CobbleDollarsEconomyService cd = CobbleDollarsEconomyService.tryCreate();
        // Falls back to a no-op economy when tryCreate returns null, so economy is never null
        // after register().
        economy = cd != null ? cd : new NoOpEconomyService();

        champions = new ChampionManager();
        arenas = new ArenaManager();
        // Profiles only receive the weekly reset setting, read through the current config on each
        // call.
        profiles = new PlayerProfileManager(() -> config.points().weeklyReset());
        queue = new QueueManager();
        points = new PointsManager(() -> config, profiles, champions);
        title = new TitleManager(() -> config, profiles, champions, economy);
        shop = new ShopManager(() -> config, profiles);
        history = new HistoryManager();
        leaderboard = new LeaderboardService(profiles, champions);
        battles = new BattleManager();
        // Built last because its constructor takes the queue, champions, arenas, battles, profiles
        // and title managers, which must already be assigned.
        challenge = new ChallengeService(() -> config, queue, champions, arenas, battles, profiles, title);

        // Kept local: it is reached only through the resolution listener registered on the battle
        // manager.
        ResolutionService resolution = new ResolutionService(() -> config, profiles, points, title, history);
        battles.addResolutionListener(resolution::onResolved);
        // Only expired title battles refund the challenger; classic battles expire with nothing to
        // refund.
        battles.addExpiryListener((TrackedBattle tracked) -> {
            if (tracked.kind() == BattleKind.TITLE) {
                title.refundExpired(tracked.challengerUuid());
            }
        });
        new BattleHook(battles).register();

        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            // State lives in a champions subfolder of the path the server returns here, and each
            // persistent manager is initialised from that same folder.
            Path baseDir = s.method_27050(class_5218.field_24188).resolve("champions");
            champions.init(baseDir);
            arenas.init(baseDir);
            profiles.init(baseDir);
            shop.init(baseDir);
            history.init(baseDir);
            title.init(baseDir);
            SynolinMod.LOGGER.info("[PokéTopia][Champions] État chargé depuis {}", baseDir);
        });
        // Saves while the server is still stopping, before SERVER_STOPPED clears the server
        // reference.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            profiles.saveAll();
            champions.save();
            arenas.save();
            history.save();
            title.save();
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);

        // Fetching the profile with the current name makes it available before claimPending runs
        // for the joining player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) -> {
            class_3222 p = handler.method_32311();
            profiles.get(p.method_5667(), p.method_7334().getName());
            title.claimPending(p);
        });
        // The queue kind is read before queue.leave, while the player is still queued, so a
        // disconnecting title challenger gets their bid refunded.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> {
            UUID id = handler.method_32311().method_5667();
            if (queue.kindOf(id) == BattleKind.TITLE) {
                title.refundExpired(id);
            }
            queue.leave(id);
        });

        // Both branches share one wall-clock millisecond timestamp per tick; the tick counters
        // only decide how often the work runs.
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            long now = System.currentTimeMillis();
            // Pre-increment, then compare: the counter reaches 20 on the 20th tick, which triggers
            // the work and resets it to 0.
            if (++battleTickCounter >= BATTLE_TICK_INTERVAL) {
                battleTickCounter = 0;
                battles.tick(now);
                challenge.tick(s, now);
            }
            if (++profileTickCounter >= PROFILE_FLUSH_INTERVAL) {
                profileTickCounter = 0;
                // Sweep first, then flush, so the flush in the same pass covers whatever the sweep
                // changed.
                profiles.sweepWeekly();
                profiles.flush();
            }
        });

        ChampionsUi.register();
        ChampionCommand.register();

        SynolinMod.LOGGER.info("[PokéTopia][Champions] Module chargé (économie: {})", economy.currencyName());
    }

    /**
     * Only config and messages are reloaded; managers keep their state and read the new config
     * through their suppliers, while the economy stays as chosen in register().
     */
    public static void reload() {
        config = ChampionsConfigLoader.load();
        messages = Messages.load(LANG);
        SynolinMod.LOGGER.info("[PokéTopia][Champions] Configuration + langue rechargées");
    }

    public static ChampionsConfig config() {
        return config;
    }

    public static Messages messages() {
        return messages;
    }

    public static EconomyService economy() {
        return economy;
    }

    public static BattleManager battles() {
        return battles;
    }

    public static ChampionManager champions() {
        return champions;
    }

    public static ArenaManager arenas() {
        return arenas;
    }

    public static PlayerProfileManager profiles() {
        return profiles;
    }

    public static QueueManager queue() {
        return queue;
    }

    public static PointsManager points() {
        return points;
    }

    public static TitleManager title() {
        return title;
    }

    public static ShopManager shop() {
        return shop;
    }

    public static HistoryManager history() {
        return history;
    }

    public static LeaderboardService leaderboard() {
        return leaderboard;
    }

    public static ChallengeService challenge() {
        return challenge;
    }

    public static MinecraftServer server() {
        return server;
    }
}
