/*
 * Applies a finished battle in a fixed order. First it updates per-type stats and the challenger's
 * cooldown on the profiles. Then it either settles the title through TitleManager or awards
 * classic points through PointsManager, and messages the players. Last it appends a BattleRecord
 * to history. Player names come from the cached profile, then the online player, then the UUID
 * text.
 */
package com.synolin.champions.manager;

import com.synolin.champions.ChampionsModule;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.battle.BattleOutcome;
import com.synolin.champions.battle.TrackedBattle;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.data.BattleRecord;
import com.synolin.champions.data.PlayerProfile;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Resolves the consequences of a finished battle: points, results, title, history and messages.
 * Also sets the same-opponent cooldown for the challenger.
 */
public final class ResolutionService {

    /**
     * The config supplier is read on each resolution, so changed settings apply to the next
     * battle.
     */
    private final Supplier<ChampionsConfig> config;
    private final PlayerProfileManager profiles;
    private final PointsManager points;
    private final TitleManager titles;
    private final HistoryManager history;

    public ResolutionService(Supplier<ChampionsConfig> config,
                             PlayerProfileManager profiles, PointsManager points,
                             TitleManager titles, HistoryManager history) {
        this.config = config;
        this.profiles = profiles;
        this.points = points;
        this.titles = titles;
        this.history = history;
    }

    public void onResolved(TrackedBattle tracked, BattleOutcome outcome) {
        long now = System.currentTimeMillis();
        String typeId = tracked.typeId();
        UUID winner = outcome.winnerUuid();
        UUID loser = outcome.loserUuid();
        String challengerName = name(tracked.challengerUuid());
        String defenderName = name(tracked.defenderUuid());
        // Any winner who is not the challenger is given the defender's name.
        String winnerName = winner.equals(tracked.challengerUuid()) ? challengerName : defenderName;

        // Stats and cooldown.
        PlayerProfile.TypeStats ws = profiles.get(winner, winnerName).stats(typeId);
        // profiles.get creates the profile if absent and applies the weekly rollover before this
        // counts the win.
        ws.wins++;
        if (tracked.kind() == BattleKind.CLASSIC) ws.classicWins++;
        // The loser's name goes through name(), so an unknown, offline loser is created with the
        // UUID text as its name.
        profiles.get(loser, name(loser)).stats(typeId).losses++;

        int cdMin = config.get().antiAbuse().sameOpponentCooldownMinutes();
        if (cdMin > 0) {
            profiles.get(tracked.challengerUuid(), challengerName)
                    .setCooldown("opp:" + tracked.defenderUuid(), now + cdMin * 60_000L);
        }
        // One markDirty covers all the stat changes above; the actual write happens on flush or
        // saveAll.
        profiles.markDirty();

        boolean challengerWon = winner.equals(tracked.challengerUuid());
        boolean titleChanged = false;
        UUID oldChampion = null;
        UUID newChampion = null;
        long reign = 0;

        if (tracked.kind() == BattleKind.TITLE) {
            // Title battles award no classic points here; TitleManager alone decides who holds the
            // title and the reign length.
            TitleManager.TitleResolution tr = titles.onTitleResolved(tracked, outcome);
            titleChanged = tr.titleChanged();
            oldChampion = tr.oldChampion();
            newChampion = tr.newChampion();
            reign = tr.reignDurationMs();
            messageTitle(tracked, outcome, titleChanged, winnerName);
        } else {
            // gained can be 0 when the weekly or same-opponent caps leave nothing, and the message
            // reports that.
            int gained = points.awardClassicWin(typeId, winner, winnerName, loser);
            messageClassic(winner, loser, gained, outcome, winnerName);
        }

        // The result is from the challenger's side: a win is WIN, and otherwise the outcome reason
        // picks FORFEIT, DISCONNECT or LOSS. The switch expression has no default, so it must list
        // every reason.
        String result = challengerWon ? "WIN" : switch (outcome.reason()) {
            case FLED -> "FORFEIT";
            case DISCONNECT -> "DISCONNECT";
            case VICTORY -> "LOSS";
        };

        // The record is written last and history.record saves history.json immediately.
        history.record(new BattleRecord(
                now, typeId, tracked.kind().name(),
                tracked.challengerUuid(), challengerName,
                tracked.defenderUuid(), defenderName,
                result, titleChanged, oldChampion, newChampion, reign));
    }

    private void messageClassic(UUID winner, UUID loser, int gained, BattleOutcome outcome, String winnerName) {
        if (gained > 0) {
            msg(winner, "win_points", Map.of("points", String.valueOf(gained)));
        } else {
            msg(winner, "win_no_points", Map.of());
        }
        msg(loser, loserKey(outcome), Map.of("winner", winnerName));
    }

    private void messageTitle(TrackedBattle tracked, BattleOutcome outcome, boolean titleChanged, String winnerName) {
        String type = tracked.typeId();
        // A changed title is treated as the challenger's win. Only that case is broadcast to
        // everyone.
        if (titleChanged) {
            msg(tracked.challengerUuid(), "title_won", Map.of("type", type));
            msg(tracked.defenderUuid(), "title_lost", Map.of("type", type, "winner", winnerName));
            broadcast("title_broadcast", Map.of("player", winnerName, "type", type));
        } else {
            msg(tracked.defenderUuid(), "title_defended", Map.of("type", type));
            msg(tracked.challengerUuid(), loserKey(outcome), Map.of("winner", winnerName));
        }
    }

    private String loserKey(BattleOutcome outcome) {
        return switch (outcome.reason()) {
            case FLED -> "loss_fled";
            case DISCONNECT -> "loss_disconnect";
            case VICTORY -> "loss_defeat";
        };
    }

    // ---------- helpers ----------

    private String name(UUID uuid) {
        PlayerProfile p = profiles.getCached(uuid);
        if (p != null && p.name() != null) return p.name();
        class_3222 online = online(uuid);
        // If there is no cached name and the player is offline, the UUID text is used.
        return online != null ? online.method_7334().getName() : String.valueOf(uuid);
    }

    private class_3222 online(UUID uuid) {
        MinecraftServer server = ChampionsModule.server();
        // With no running server this returns null, so messages are skipped.
        return server == null ? null : server.method_3760().method_14602(uuid);
    }

    private void msg(UUID uuid, String key, Map<String, String> ph) {
        class_3222 p = online(uuid);
        // Offline players get no message, and nothing is queued for later.
        if (p != null) p.method_7353(class_2561.method_43470(ChampionsModule.messages().get(key, ph)), false);
    }

    private void broadcast(String key, Map<String, String> ph) {
        MinecraftServer server = ChampionsModule.server();
        // The broadcast is skipped while no server is available.
        if (server != null) {
            server.method_3760().method_43514(
                    class_2561.method_43470(ChampionsModule.messages().get(key, ph)), false);
        }
    }
}
