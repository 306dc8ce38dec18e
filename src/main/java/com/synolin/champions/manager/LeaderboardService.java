/*
 * Ranks every loaded player profile for one category and recomputes the ranking on each call, with
 * no caching. Wins, losses, ratio and points come from the profile. Defenses and reign time come
 * from the current champion entries, summed per player because one player can hold several types.
 * format turns a ranked value back into display text in that category's units.
 */
package com.synolin.champions.manager;

import com.synolin.champions.data.Champion;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds leaderboards from the player profiles and current champions, computed on every call.
 */
public final class LeaderboardService {

    private final PlayerProfileManager profiles;
    private final ChampionManager champions;

    public enum Category { POINTS, WINS, LOSSES, RATIO, DEFENSES, WEEKS }

    public record Entry(UUID uuid, String name, double value) {}

    public LeaderboardService(PlayerProfileManager profiles, ChampionManager champions) {
        this.profiles = profiles;
        this.champions = champions;
    }

    /** Computes the top {@code limit} for the category, in descending order. */
    public List<Entry> top(Category category, int limit) {
        // Defenses and reign time of the current champions, per player.
        Map<UUID, Integer> defenses = new HashMap<>();
        Map<UUID, Long> reignMs = new HashMap<>();
        long now = System.currentTimeMillis();
        for (Champion c : champions.all()) {
            // Merging with a sum means a player who holds two types gets the defenses of both.
            defenses.merge(c.playerUuid(), c.defenses(), Integer::sum);
            // A negative span, where since is in the future, counts as 0. Reigns of 2 and 3 days
            // on two types add up to 5 days.
            reignMs.merge(c.playerUuid(), Math.max(0, now - c.since()), Long::sum);
        }

        List<Entry> entries = new ArrayList<>();
        // Only profiles are ranked, so a champion without a profile never appears.
        for (PlayerProfile p : profiles.all()) {
            int wins = p.totalWins();
            int losses = p.totalLosses();
            // For WEEKS, 6.048E8 is the number of milliseconds in a week (7 × 24 × 3600 × 1000).
            // For example, 907,200,000 ms gives 1.5.
            double v = switch (category) {
                case POINTS -> p.points();
                case WINS -> wins;
                case LOSSES -> losses;
                // For example, 3 wins and 1 loss give 0.75. A player with no games gets 0.0
                // instead of dividing by zero.
                case RATIO -> wins + losses == 0 ? 0.0 : (double) wins / (wins + losses);
                case DEFENSES -> defenses.getOrDefault(p.uuid(), 0);
                // Reign time in weeks.
                case WEEKS -> reignMs.getOrDefault(p.uuid(), 0L) / 6.048E8;
            };
            entries.add(new Entry(p.uuid(), p.name(), v));
        }
        // List.sort is stable, so tied players keep the order of profiles.all(), which copies a
        // ConcurrentHashMap and so has no fixed order.
        entries.sort(Comparator.comparingDouble(Entry::value).reversed());
        // A negative limit gives an empty list, and a limit above the size returns everyone. The
        // result is a subList view of the local list.
        return entries.subList(0, Math.min(entries.size(), Math.max(0, limit)));
    }

    public static String format(Category category, double value) {
        return switch (category) {
            // For example, 0.756 becomes 76%.
            case RATIO -> (Math.round(value * 100)) + "%";
            // Weeks are converted back to milliseconds, and the cast drops any fraction of a
            // millisecond.
            case WEEKS -> TimeUtil.humanDuration((long) (value * 6.048E8));
            // The remaining categories are shown as whole numbers, truncated toward zero.
            default -> String.valueOf((long) value);
        };
    }
}
