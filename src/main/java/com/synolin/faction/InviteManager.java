package com.synolin.faction;

import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.store.FactionStore;

import java.util.function.LongSupplier;

/**
 * Periodic sweeper that removes expired invitations from the store.
 */
public final class InviteManager {

    private final FactionStore store;
    private final FactionsConfig config;
    private final LongSupplier clock;
    /**
     * Starting at 0 makes the first maybeTick call sweep immediately.
     */
    private long lastSweepAt = 0L;

    public InviteManager(FactionStore store, FactionsConfig config, LongSupplier clock) {
        this.store = store;
        this.config = config;
        this.clock = clock;
    }

    /** Call once per server tick. No-op unless sweep interval has elapsed. */
    public int maybeTick() {
        long now = clock.getAsLong();
        // The interval in seconds is converted to milliseconds to match the clock; 60 gives 60
        // 000.
        if (now - lastSweepAt < config.inviteSweepIntervalSeconds() * 1000L) return 0;
        lastSweepAt = now;
        return store.sweepExpiredInvitations(now);
    }

    public int tickNow() {
        lastSweepAt = clock.getAsLong();
        return store.sweepExpiredInvitations(lastSweepAt);
    }
}
