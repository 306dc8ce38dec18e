package com.synolin.faction;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Token-bucket rate limiter for faction actions. 10-token burst per player,
 * refilled at 5 tokens per second.
 *
 * <p>Bucket state lives in a static {@link ConcurrentHashMap}; entries are
 * removed by {@link #forget(UUID)} when the player disconnects.
 */
public final class RateLimiter {

    private static final int MAX_TOKENS = 10;
    private static final int TOKENS_PER_SECOND = 5;
    /**
     * 1 000 000 000 / 5 = 200 000 000 ns, which is one token every 200 ms.
     */
    private static final long REFILL_INTERVAL_NS = 1_000_000_000L / TOKENS_PER_SECOND;

    private static final ConcurrentHashMap<UUID, Bucket> BUCKETS = new ConcurrentHashMap<>();

    private RateLimiter() {}

    /**
     * Returns {@code true} if {@code playerUuid} may perform another faction
     * action right now.
     */
    public static boolean tryConsume(UUID playerUuid) {
        return BUCKETS.computeIfAbsent(playerUuid, u -> new Bucket()).tryConsume();
    }

    public static void forget(UUID playerUuid) {
        BUCKETS.remove(playerUuid);
    }

    private static final class Bucket {
        private final AtomicLong tokens = new AtomicLong(MAX_TOKENS);
        private final AtomicLong lastRefillNs = new AtomicLong(System.nanoTime());

        boolean tryConsume() {
            refill();
            for (;;) {
                long current = tokens.get();
                // Retries when another thread changed the count between get and set. The count
                // never drops below zero.
                if (current <= 0) return false;
                if (tokens.compareAndSet(current, current - 1)) return true;
            }
        }

        private void refill() {
            long now = System.nanoTime();
            long last = lastRefillNs.get();
            long delta = now - last;
            if (delta < REFILL_INTERVAL_NS) return;
            long newTokens = delta / REFILL_INTERVAL_NS;
            if (newTokens <= 0) return;
            // lastRefillNs advances only by whole intervals, so the remainder carries over. After
            // 450 ms, 2 tokens are added and 50 ms are kept. The CAS lets only one concurrent
            // caller credit them.
            if (lastRefillNs.compareAndSet(last, last + newTokens * REFILL_INTERVAL_NS)) {
                // Refills are capped at the 10-token burst.
                tokens.updateAndGet(t -> Math.min(MAX_TOKENS, t + newTokens));
            }
        }
    }
}
