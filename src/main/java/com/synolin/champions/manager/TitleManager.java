/*
 * Gates title challenges, settles their results and refunds the challenge fee. tryStart checks the
 * challenger against the champion and the title config, consumes a one-time admin approval when
 * one is required, and charges the fee last. onTitleResolved records the attempt on the
 * challenger's profile, then either crowns the challenger or counts a defence for the champion.
 * Refunds are granted at once to online players and otherwise accumulate in pendingRefunds, which
 * is saved to title_refunds.json and paid by claimPending. Disabled types and approvals are held
 * only in memory, keyed by lowercased type id.
 */
package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.synolin.champions.ChampionsModule;
import com.synolin.champions.battle.BattleOutcome;
import com.synolin.champions.battle.TrackedBattle;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.config.TitleConfig;
import com.synolin.champions.data.Champion;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.data.storage.JsonStorage;
import com.synolin.economy.EconomyService;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Title challenge gate and reign bookkeeping.
 *
 * A title start runs 10 gates. Per-type state (cooldowns) is keyed by type
 * on the challenger's single profile.
 */
public final class TitleManager {

    /**
     * Amounts are stored as decimal strings so BigInteger values round-trip through JSON
     * unchanged.
     */
    private static final Type REFUNDS_TYPE = new TypeToken<HashMap<String, String>>() {}.getType();

    private final Supplier<ChampionsConfig> config;
    private final PlayerProfileManager profiles;
    private final ChampionManager champions;
    private final EconomyService economy;

    /**
     * defenderUuid is the champion's UUID on success and null on every failure.
     */
    public record StartResult(boolean ok, String messageKey, UUID defenderUuid) {
        static StartResult fail(String key) {
            return new StartResult(false, key, null);
        }
    }

    /**
     * reignDurationMs is how long the old champion held the title, zero when the title did not
     * change or there was no champion.
     */
    public record TitleResolution(boolean titleChanged, UUID oldChampion,
                                  UUID newChampion, long reignDurationMs) {}

    // "uuid:typeId" tokens issued by an admin, consumed on the next start when approval is required.
    private final Set<String> approvals = ConcurrentHashMap.newKeySet();
    /**
     * Lowercased type ids that tryStart rejects; toggleType flips membership.
     */
    private final Set<String> disabledTypes = ConcurrentHashMap.newKeySet();
    // Remboursements dus aux joueurs hors ligne, versés à leur connexion.
    private final Map<UUID, BigInteger> pendingRefunds = new ConcurrentHashMap<>();
    /**
     * Null until init, so save does nothing before then.
     */
    private Path file;

    public TitleManager(Supplier<ChampionsConfig> config, PlayerProfileManager profiles,
                        ChampionManager champions, EconomyService economy) {
        this.config = config;
        this.profiles = profiles;
        this.champions = champions;
        this.economy = economy;
    }

    public void init(Path baseDir) {
        this.file = baseDir.resolve("title_refunds.json");
        pendingRefunds.clear();
        Map<String, String> loaded = JsonStorage.read(file, REFUNDS_TYPE, HashMap::new);
        // A key that is not a UUID or a value that is not an integer throws from its parser and
        // that entry is skipped, so one bad entry doesn't stop the rest from loading.
        loaded.forEach((k, v) -> {
            try {
                pendingRefunds.put(UUID.fromString(k), new BigInteger(v));
            } catch (RuntimeException ignored) {}
        });
    }

    public StartResult tryStart(class_3222 challenger, String typeId) {
        TitleConfig t = config.get().title();
        // Gates run in this order and the first failure's key is returned, so a disabled type is
        // reported before any profile is loaded.
        if (this.disabledTypes.contains(typeId.toLowerCase(Locale.ROOT))) {
            return StartResult.fail("title_disabled");
        }
        Champion champ = champions.get(typeId);
        if (champ == null) return StartResult.fail("title_no_champion");
        if (champ.playerUuid().equals(challenger.method_5667())) {
            return StartResult.fail("title_already_champion");
        }

        PlayerProfile p = profiles.get(challenger.method_5667(), challenger.method_7334().getName());
        long now = System.currentTimeMillis();

        if (p.points() < t.minPoints()) return StartResult.fail("title_need_points");
        if (p.stats(typeId).classicWins < t.requiredWins()) return StartResult.fail("title_need_wins");
        // The cooldown key carries the type id so each title type keeps its own cooldown on the
        // shared profile.
        if (p.onCooldown("title:" + typeId, now)) return StartResult.fail("title_cooldown");
        // A cap of zero or less turns the weekly limit off.
        if (t.maxTitleBattlesPerWeek() > 0 && p.titleBattlesThisWeek() >= t.maxTitleBattlesPerWeek()) {
            return StartResult.fail("title_week_cap");
        }
        if (champ.reignDays(now) < t.minReignDays()) return StartResult.fail("title_reign_protected");
        // remove both tests and consumes the approval, so one approval allows one start.
        if (t.requireAdminApproval()
            && !this.approvals.remove(approvalKey(challenger.method_5667(), typeId))) {
            return StartResult.fail("title_need_approval");
        }

        BigInteger cost = t.costCobbledollars();
        // The fee is charged only after every gate passes; if spending fails while approval is
        // required, the consumed approval is put back so the player can retry without a new one.
        if (cost.signum() > 0 && !economy.spend(challenger, cost)) {
            if (t.requireAdminApproval()) {
                this.approvals.add(approvalKey(challenger.method_5667(), typeId));
            }
            return StartResult.fail("title_insufficient_funds");
        }
        return new StartResult(true, "title_started", champ.playerUuid());
    }

    /** Refunds the title cost to the challenger. */
    public void refundBid(java.util.UUID challengerUuid) {
        // Ignores refundOnExpire, unlike refundExpired.
        credit(challengerUuid, false);
    }

    /** Refunds the title cost only if refund-on-expire is configured. */
    public void refundExpired(java.util.UUID challengerUuid) {
        credit(challengerUuid, true);
    }

    private void credit(java.util.UUID uuid, boolean gated) {
        TitleConfig t = config.get().title();
        // Refunds use the currently configured cost, and a cost of zero or less pays nothing.
        if (gated && !t.refundOnExpire()) return;
        BigInteger cost = t.costCobbledollars();
        if (cost.signum() <= 0) return;
        class_3222 p = online(uuid);
        if (p != null) {
            economy.grant(p, cost);
        } else {
            // Joueur hors ligne : remboursement différé jusqu'à sa connexion.
            pendingRefunds.merge(uuid, cost, BigInteger::add);
            save();
        }
    }

    /** Verse les remboursements en attente d'un joueur. */
    public void claimPending(class_3222 player) {
        // remove takes the whole amount in one step, so a second claim finds nothing and the
        // player is not paid twice.
        BigInteger owed = pendingRefunds.remove(player.method_5667());
        if (owed != null && owed.signum() > 0) {
            economy.grant(player, owed);
            save();
        }
    }

    /** Applies a resolved title match. The winner becomes champion on a challenger win. */
    public TitleResolution onTitleResolved(TrackedBattle tracked, BattleOutcome outcome) {
        String typeId = tracked.typeId();
        Champion champ = champions.get(typeId);
        long now = System.currentTimeMillis();
        TitleConfig t = config.get().title();

        // When getCached returns null, no attempt or cooldown is recorded, but the title is still
        // resolved.
        PlayerProfile p = profiles.getCached(tracked.challengerUuid());
        if (p != null) {
            p.incrementTitleBattlesThisWeek();
            // The long literal keeps the product in long arithmetic; 24 hours sets the cooldown to
            // now plus 86,400,000 ms.
            p.setCooldown("title:" + typeId, now + t.attemptCooldownHours() * 3_600_000L);
            this.profiles.markDirty();
        }

        boolean challengerWon = outcome.winnerUuid().equals(tracked.challengerUuid());
        if (challengerWon) {
            UUID old = champ != null ? champ.playerUuid() : null;
            // Clamped at zero in case since lies after now.
            long reign = champ != null ? Math.max(0, now - champ.since()) : 0L;
            this.champions.setChampion(typeId, tracked.challengerUuid(), now);
            return new TitleResolution(true, old, tracked.challengerUuid(), reign);
        }
        // On a challenger loss the sitting champion gains a defence and champion data is saved;
        // the result reports no change.
        if (champ != null) {
            champ.incrementDefenses();
            this.champions.save();
        }
        return new TitleResolution(false, champ != null ? champ.playerUuid() : null, null, 0L);
    }

    /** Authorises the given player to start one title fight. */
    public void approve(java.util.UUID uuid, String typeId) {
        this.approvals.add(approvalKey(uuid, typeId));
    }

    /** Toggles a title type on/off; returns the new "enabled" state. */
    public boolean toggleType(String typeId) {
        String key = typeId.toLowerCase(Locale.ROOT);
        // Removing an existing key re-enables the type and returns true; otherwise the key is
        // added and false means it is now disabled.
        if (this.disabledTypes.remove(key)) return true;
        this.disabledTypes.add(key);
        return false;
    }

    public boolean isTitleEnabled(String typeId) {
        return !this.disabledTypes.contains(typeId.toLowerCase(Locale.ROOT));
    }

    public void save() {
        if (this.file == null) return;
        Map<String, String> out = new HashMap<>();
        pendingRefunds.forEach((k, v) -> out.put(k.toString(), v.toString()));
        JsonStorage.write(this.file, out);
    }

    private class_3222 online(java.util.UUID uuid) {
        MinecraftServer server = ChampionsModule.server();
        return server == null ? null : server.method_3760().method_14602(uuid);
    }

    private static String approvalKey(UUID uuid, String typeId) {
        // Lowercasing lets approvals match type ids given in any letter case.
        return uuid + ":" + typeId.toLowerCase(Locale.ROOT);
    }
}
