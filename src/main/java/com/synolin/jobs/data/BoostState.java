/*
 * Holds a job's XP multiplier and its expiry instant, which count only while unexpired and above
 * 1.0.
 */
package com.synolin.jobs.data;

import java.time.Instant;

public record BoostState(double multiplier, Instant expiresAt) {
    public boolean isActive(Instant now) {
        return now.isBefore(expiresAt) && multiplier > 1.0;
    }
}
