package com.synolin.champions.manager;

import com.synolin.champions.battle.BattleKind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages queues and open offers per type. Everything is in-memory.
 * The queue is FIFO (ArrayDeque); {@link #pollNext} takes the head and {@link #setOffer} opens an offer.
 */
public final class QueueManager {

    /** Queue entry: player, battle type intent, and join time. */
    public record QueueEntry(UUID uuid, BattleKind kind, long joinedAt) {}

    /** Open offer: who issued the challenge, with which type, and when it was created. */
    public record Offer(UUID challenger, BattleKind kind, long createdAt) {}

    private final Map<String, Deque<QueueEntry>> queues = new ConcurrentHashMap<>();
    private final Map<String, Offer> offers = new ConcurrentHashMap<>();
    /**
     * One entry per player keeps each player in at most one queue or offer. Every removal path
     * must clear it.
     */
    private final Map<UUID, String> playerType = new ConcurrentHashMap<>(); // player -> type (queue or offer)

    // ---------- Queue ----------

    /** Adds to the queue. Returns the position (1-based) or -1 if already in the system. */
    public int join(String typeId, UUID uuid, BattleKind kind, long now) {
        String type = key(typeId);
        // A player already queued or holding an offer for any type is rejected.
        if (playerType.containsKey(uuid)) return -1;
        Deque<QueueEntry> q = queues.computeIfAbsent(type, k -> new ArrayDeque<>());
        q.addLast(new QueueEntry(uuid, kind, now));
        playerType.put(uuid, type);
        // The size right after appending is the new entry's 1-based position.
        return q.size();
    }

    /** Removes from the queue OR cancels their own offer. Returns true if anything was removed. */
    public boolean leave(UUID uuid) {
        String type = playerType.remove(uuid);
        if (type == null) return false;
        Deque<QueueEntry> q = queues.get(type);
        // Removes the player from both the queue and the offer, since they may be in either.
        if (q != null) q.removeIf(e -> e.uuid().equals(uuid));
        Offer offer = offers.get(type);
        if (offer != null && offer.challenger().equals(uuid)) offers.remove(type);
        return true;
    }

    public boolean isQueued(UUID uuid) {
        return playerType.containsKey(uuid);
    }

    /** Type of the queue/offer the player is in, or null. */
    public String queueOf(UUID uuid) {
        return playerType.get(uuid);
    }

    /**
     * 1-based position in the queue, or 0 if it is the current challenger of the offer,
     * or -1 if the player is not involved.
     */
    public int position(UUID uuid) {
        String type = playerType.get(uuid);
        if (type == null) return -1;
        Offer offer = offers.get(type);
        // An offer holder reports 0 ahead of any queue position.
        if (offer != null && offer.challenger().equals(uuid)) return 0;
        Deque<QueueEntry> q = queues.get(type);
        if (q == null) return -1;
        // Linear scan, counting from the head.
        int i = 1;
        for (QueueEntry e : q) {
            if (e.uuid().equals(uuid)) return i;
            i++;
        }
        return -1;
    }

    public int size(String typeId) {
        Deque<QueueEntry> q = queues.get(key(typeId));
        return q == null ? 0 : q.size();
    }

    public QueueEntry pollNext(String typeId) {
        Deque<QueueEntry> q = queues.get(key(typeId));
        if (q == null || q.isEmpty()) return null;
        // The polled player stays in playerType, so isQueued still reports true until clearOffer
        // or leave removes them.
        return q.pollFirst();
    }

    /** Removes entries inactive beyond the allowed time. Returns those removed. */
    public List<QueueEntry> purgeInactive(String typeId, long now, long maxAgeMs) {
        List<QueueEntry> removed = new ArrayList<>();
        Deque<QueueEntry> q = queues.get(key(typeId));
        if (q == null) return removed;
        q.removeIf(e -> {
            // Only entries strictly older than maxAgeMs are removed. An entry exactly at the limit
            // stays.
            if (now - e.joinedAt() > maxAgeMs) {
                // The mapping is dropped together with the entry so the player can join again.
                playerType.remove(e.uuid());
                removed.add(e);
                return true;
            }
            return false;
        });
        return removed;
    }

    /** Battle type of the player's queue/offer, or null. */
    public BattleKind kindOf(UUID uuid) {
        String type = playerType.get(uuid);
        if (type == null) return null;
        Offer offer = offers.get(type);
        if (offer != null && offer.challenger().equals(uuid)) return offer.kind();
        Deque<QueueEntry> q = queues.get(type);
        if (q != null) {
            for (QueueEntry e : q) if (e.uuid().equals(uuid)) return e.kind();
        }
        return null;
    }

    // ---------- Offer ----------

    public Offer getOffer(String typeId) {
        return offers.get(key(typeId));
    }

    public void setOffer(String typeId, Offer offer) {
        // Does not touch playerType.
        offers.put(key(typeId), offer);
    }

    public void clearOffer(String typeId) {
        Offer offer = offers.remove(key(typeId));
        // Frees the challenger so they can join again.
        if (offer != null) playerType.remove(offer.challenger());
    }

    /** Type held by the given champion if an offer is open for it, or null. */
    public String typeWithOfferFor(UUID championUuid, ChampionManager champions) {
        String type = champions.championTypeOf(championUuid);
        // Offer keys are lower-cased, so the champion's type matches whatever its case.
        return type != null && offers.containsKey(key(type)) ? type : null;
    }

    private static String key(String typeId) {
        // Locale.ROOT keeps lower-casing independent of the server locale.
        return typeId.toLowerCase(Locale.ROOT);
    }
}
