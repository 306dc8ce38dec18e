package com.synolin.champions.manager;

import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.config.PointsConfig;
import com.synolin.champions.data.PlayerProfile;

import java.util.UUID;
import java.util.function.Supplier;

/**
 * Applies classic victory point rules. A loss never subtracts points.
 */
public final class PointsManager {

    private final Supplier<ChampionsConfig> config;
    private final PlayerProfileManager profiles;
    private final ChampionManager champions;

    public PointsManager(Supplier<ChampionsConfig> config,
                         PlayerProfileManager profiles, ChampionManager champions) {
        this.config = config;
        this.profiles = profiles;
        this.champions = champions;
    }

    /**
     * Awards points for a classic win. Applies weekly quota and the "same opponent" cap.
     * @return points actually awarded (0 if capped)
     */
    public int awardClassicWin(String typeId, UUID winner, String winnerName, UUID loser) {
        PointsConfig cfg = config.get().points();
        PlayerProfile wp = profiles.get(winner, winnerName);

        // A champion of this type who wins gets the defense reward instead of the capped classic points.
        boolean defended = champions.isChampion(winner, typeId);
        int gained;
        // The defense reward skips both caps and is not counted in the same-opponent tally.
        if (defended) {
            // Negative configured values are clamped to zero, so a win never takes points away.
            gained = Math.max(0, cfg.championDefenseReward());
            if (gained > 0) wp.addPoints(gained);
        } else {
            gained = Math.max(0, cfg.winClassic());
            // Both caps take the minimum, so their order does not change the result. Example:
            // weekly cap 100, 90 already earned, 25 won gives 10.
            gained = applyWeeklyCap(wp, gained, cfg.weeklyCapNonChampion());
            gained = applySameOpponentCap(wp, loser, gained);
            if (gained > 0) {
                wp.addPoints(gained);
                // Only classic points feed the tally read by applySameOpponentCap.
                wp.addWeeklyPointsVsOpponent(loser, gained);
            }
        }
        // Marked even when nothing was awarded, because profiles.get may have created, renamed or
        // rolled over the profile.
        profiles.markDirty();
        return gained;
    }

    /** Cap on the points a player can gain per week. 0 = unlimited. */
    private int applyWeeklyCap(PlayerProfile p, int gained, int weeklyCap) {
        if (weeklyCap <= 0) return gained;
        int remaining = weeklyCap - p.weeklyPoints();
        // Clamped at zero when the player is already at or over the cap.
        return Math.max(0, Math.min(gained, remaining));
    }

    /** Anti-abuse: cap on the points won against the same opponent per week. 0 = unlimited. */
    private int applySameOpponentCap(PlayerProfile p, UUID opponent, int gained) {
        int cap = config.get().antiAbuse().sameOpponentWeeklyPointCap();
        if (cap <= 0) return gained;
        int remaining = cap - p.weeklyPointsVsOpponent(opponent);
        return Math.max(0, Math.min(gained, remaining));
    }

    /** Current points (0 if no profile). */
    public int points(UUID uuid) {
        // Uses the cached profile, so no profile is created and no rollover is applied.
        PlayerProfile p = profiles.getCached(uuid);
        return p == null ? 0 : p.points();
    }

    /** Direct adjustment (admin). */
    public void adjust(UUID uuid, String name, int delta) {
        // Bypasses both caps, and delta may be negative.
        profiles.get(uuid, name).adjustPointsRaw(delta);
        profiles.markDirty();
    }
}
