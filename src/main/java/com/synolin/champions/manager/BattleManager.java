package com.synolin.champions.manager;

import com.synolin.SynolinMod;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.battle.BattleOutcome;
import com.synolin.champions.battle.TrackedBattle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Manages the tracked battles of the module.
 * <p>
 * Lifecycle of a tracked battle:
 * <pre>
 *   track(...)                         -> [pending, waiting for the battle to start]
 *   onBattleStarted(id, players)       -> [active]
 *   onBattleVictory / onBattleFled     -> resolution
 *   onDisconnect                       -> treated as a loss for the disconnected player
 * </pre>
 * <p>
 * The outcome of a battle is exposed through {@link #addResolutionListener}.
 */
public final class BattleManager {

    /** Pending battles older than this are purged (never started). */
    private static final long START_TIMEOUT_MS = 30_000L;

    /**
     * The synchronized wrapper covers single calls only. Iteration must hold the list's lock,
     * which is why each loop over pending is inside synchronized(pending).
     */
    private final List<TrackedBattle> pending = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by battleId, so a battle is here only after onBattleStarted has attached its id.
     */
    private final Map<UUID, TrackedBattle> active = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lists let listeners be added while a notification loop is running.
     */
    private final List<BiConsumer<TrackedBattle, BattleOutcome>> resolutionListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<TrackedBattle>> expiryListeners = new CopyOnWriteArrayList<>();

    public void addResolutionListener(BiConsumer<TrackedBattle, BattleOutcome> listener) {
        resolutionListeners.add(listener);
    }

    /** Fired for a pending battle that was dropped without ever being started. */
    public void addExpiryListener(Consumer<TrackedBattle> listener) {
        expiryListeners.add(listener);
    }

    // ══════════════════ Registration ══════════════════

    /** Registers a battle that is about to start. */
    public TrackedBattle track(UUID challenger, UUID defender, String typeId, BattleKind kind) {
        // The creation time is what tick() measures against START_TIMEOUT_MS.
        TrackedBattle tb = new TrackedBattle(challenger, defender, typeId, kind, System.currentTimeMillis());
        pending.add(tb);
        SynolinMod.LOGGER.info("[PokéTopia][Champions] Battle tracké (attente): {} vs {} type={} kind={}",
                challenger, defender, typeId, kind);
        return tb;
    }

    /** Removes a pending battle (e.g. start command error). */
    public void cancelPending(TrackedBattle tb) {
        // Expiry is reported only when this call removed the battle and was the first to mark it
        // resolved. A battle already resolved elsewhere is not reported twice.
        if (tb != null && pending.remove(tb) && tb.markResolved()) {
            notifyExpiry(tb); // removed before its natural resolution: notify the expiry listeners
        }
    }

    // ══════════════════ Battle events ══════════════════

    /**
     * Attaches the {@code battleId} to the pending battle that matches the two participants.
     * Ignored if no match (ex: battle not tracked by the module).
     */
    public void onBattleStarted(UUID battleId, Set<UUID> playerUuids) {
        // With fewer than two players no pair can match.
        if (battleId == null || playerUuids == null || playerUuids.size() < 2) return;
        TrackedBattle match = null;
        synchronized (pending) {
            Iterator<TrackedBattle> it = pending.iterator();
            while (it.hasNext()) {
                TrackedBattle tb = it.next();
                // The first pending entry for the pair is taken. A second entry for the same pair
                // stays pending until tick() expires it.
                if (tb.matchesPair(playerUuids)) {
                    match = tb;
                    it.remove();
                    break;
                }
            }
        }
        if (match == null) return; // not our battle
        // The id is set before the battle goes into active, so resolve() can later remove it by
        // that id.
        match.setBattleId(battleId);
        active.put(battleId, match);
        SynolinMod.LOGGER.info("[PokéTopia][Champions] Battle démarré (tracké) id={} {} vs {}",
                battleId, match.challengerUuid(), match.defenderUuid());
    }

    /**
     * A battle ended with a victory: the winner is whichever participant of the tracked
     * battle is found among {@code winnerUuids}.
     */
    public void onBattleVictory(UUID battleId, Set<UUID> winnerUuids) {
        TrackedBattle tb = battleId == null ? null : active.get(battleId);
        if (tb == null) return; // not one of our battles

        UUID winner = null;
        // The challenger is checked first: if both participants are in winnerUuids, the challenger
        // is taken as winner. winnerUuids must not be null.
        if (winnerUuids.contains(tb.challengerUuid())) winner = tb.challengerUuid();
        else if (winnerUuids.contains(tb.defenderUuid())) winner = tb.defenderUuid();

        // This path marks the battle resolved but calls no listener, so neither a resolution nor
        // an expiry is reported.
        if (winner == null) {
            // No participant among the winners: close the tracking without assigning a winner.
            active.remove(battleId);
            tb.markResolved();
            SynolinMod.LOGGER.warn("[PokéTopia][Champions] Battle {} terminé sans vainqueur identifiable — ignoré",
                    battleId);
            return;
        }
        resolve(tb, new BattleOutcome(winner, tb.opponentOf(winner), BattleOutcome.EndReason.VICTORY));
    }

    /**
     * A player fled: the opponent wins, the player loses.
     * @param fledUuid UUID of the player who fled
     */
    public void onBattleFled(UUID battleId, UUID fledUuid) {
        TrackedBattle tb = battleId == null ? null : active.get(battleId);
        // Only a participant's flight counts. Any other UUID is ignored.
        if (tb == null || fledUuid == null || !tb.involves(fledUuid)) return;
        resolve(tb, new BattleOutcome(tb.opponentOf(fledUuid), fledUuid, BattleOutcome.EndReason.FLED));
    }

    /**
     * The player disconnects: if the player is a participant in an active or pending battle,
     * the battle is forcibly lost by that player.
     */
    public void onDisconnect(UUID uuid) {
        if (uuid == null) return;
        // Hits are collected first and resolved afterwards. resolve() removes from active and
        // pending and runs listeners, which must not happen while iterating or while holding the
        // pending lock.
        List<TrackedBattle> hit = new ArrayList<>();
        for (TrackedBattle tb : active.values()) {
            if (tb.involves(uuid)) hit.add(tb);
        }
        synchronized (pending) {
            for (TrackedBattle tb : pending) {
                if (tb.involves(uuid)) hit.add(tb);
            }
        }
        for (TrackedBattle tb : hit) {
            // A battle that never started is resolved the same way, so listeners can receive a
            // DISCONNECT outcome whose battleId is null.
            resolve(tb, new BattleOutcome(tb.opponentOf(uuid), uuid, BattleOutcome.EndReason.DISCONNECT));
        }
    }

    // ══════════════════ Periodic maintenance ══════════════════

    /** Purges pending battles that never started (timeout exceeded). */
    public void tick(long nowMs) {
        List<TrackedBattle> expired = new ArrayList<>();
        synchronized (pending) {
            Iterator<TrackedBattle> it = pending.iterator();
            while (it.hasNext()) {
                TrackedBattle tb = it.next();
                // Strictly greater: a battle created at 0 is still pending at 30_000 and expires
                // at 30_001.
                if (nowMs - tb.createdAtMs() > START_TIMEOUT_MS) {
                    it.remove();
                    // A timed-out entry is removed even if it was already resolved. Only one this
                    // call marks resolved is reported as expired.
                    if (tb.markResolved()) expired.add(tb);
                    SynolinMod.LOGGER.info("[PokéTopia][Champions] Battle en attente expiré (jamais démarré): {} vs {}",
                            tb.challengerUuid(), tb.defenderUuid());
                }
            }
        }
        // Notify outside the lock.
        for (TrackedBattle tb : expired) notifyExpiry(tb);
    }

    private void notifyExpiry(TrackedBattle tb) {
        for (Consumer<TrackedBattle> listener : expiryListeners) {
            // Each listener is isolated, so a RuntimeException from one does not stop the others.
            // Other throwables are not caught.
            try { listener.accept(tb); }
            catch (RuntimeException e) {
                SynolinMod.LOGGER.error("[PokéTopia][Champions] Listener d'expiration a échoué : {}", e.toString());
            }
        }
    }

    // ══════════════════ Resolution ══════════════════

    /**
     * Injects a synthetic result into a tracked battle without going through a battle event.
     * Ignored if the battle is already resolved.
     */
    public void injectResolution(TrackedBattle tracked, BattleOutcome outcome) {
        // Also works on a battle that has not started yet: resolve() removes it from pending.
        resolve(tracked, outcome);
    }

    private void resolve(TrackedBattle tb, BattleOutcome outcome) {
        // Marking first means that when victory, flight, disconnect or injection race, only the
        // first one removes the battle and notifies listeners.
        if (!tb.markResolved()) return; // already resolved
        if (tb.battleId() != null) active.remove(tb.battleId());
        // Harmless when the battle has already left pending.
        pending.remove(tb);
        SynolinMod.LOGGER.info("[PokéTopia][Champions] Battle résolu type={} kind={} — vainqueur={} perdant={} ({})",
                tb.typeId(), tb.kind(), outcome.winnerUuid(), outcome.loserUuid(), outcome.reason());
        for (BiConsumer<TrackedBattle, BattleOutcome> listener : resolutionListeners) {
            try {
                listener.accept(tb, outcome);
            } catch (RuntimeException e) {
                SynolinMod.LOGGER.error("[PokéTopia][Champions] Listener de résolution a échoué : {}", e.toString());
            }
        }
    }

    /** Returns true if the player is in an active or pending battle tracked by the module. */
    public boolean isTracked(UUID playerUuid) {
        if (playerUuid == null) return false;
        // active is iterated without a lock. ConcurrentHashMap iteration does not throw, but it
        // may miss concurrent changes.
        for (TrackedBattle tb : active.values()) if (tb.involves(playerUuid)) return true;
        synchronized (pending) {
            for (TrackedBattle tb : pending) if (tb.involves(playerUuid)) return true;
        }
        return false;
    }
}
