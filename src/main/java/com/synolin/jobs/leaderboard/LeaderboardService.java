package com.synolin.jobs.leaderboard;

import com.synolin.jobs.JobType;
import com.synolin.jobs.data.PlayerDataStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Rankings cached in RAM, rebuilt from a single store scan
 * ({@link PlayerDataStore#scanForLeaderboard()}).
 *
 * Ranking rules: level DESC → level-reach time ASC (first to reach it wins) →
 * name A-Z (case-insensitive).
 */
public final class LeaderboardService {

    /**
     * Track id for the overall jobs level, kept in the same map as the job ids, so no job id may
     * equal this value.
     */
    public static final String JOBS_LEVEL = "jobslevel";

    public record Entry(UUID uuid, String name, int level) {}

    private final PlayerDataStore store;
    /**
     * Never mutated once published. Rebuild swaps in a whole new map, and each reader call reads
     * the reference once.
     */
    private volatile Map<String, List<Entry>> boards = new HashMap<>();
    /**
     * -1 until the first rebuild.
     */
    private volatile long lastBuild = -1;

    public LeaderboardService(PlayerDataStore store) {
        this.store = store;
    }

    /** Rebuild all boards. Synchronous. */
    public void rebuild(long now) {
        List<PlayerDataStore.LbRow> rows = store.scanForLeaderboard();
        Map<String, List<Entry>> built = new HashMap<>();
        for (JobType job : JobType.values()) {
            built.put(job.id(), sorted(rows,
                    r -> r.jobLevel(job), r -> r.jobReachedAt(job)));
        }
        built.put(JOBS_LEVEL, sorted(rows,
                PlayerDataStore.LbRow::jobsLevel, PlayerDataStore.LbRow::jobsLevelReachedAt));
        // Published only after every track is built, so readers never see a partial set of boards.
        this.boards = built;
        this.lastBuild = now;
    }

    public long lastBuild() {
        return lastBuild;
    }

    private static List<Entry> sorted(List<PlayerDataStore.LbRow> rows,
                                      ToIntFunction<PlayerDataStore.LbRow> level,
                                      ToLongFunction<PlayerDataStore.LbRow> reachedAt) {
        // Sorts a copy because the same scanned rows are reused for every track.
        List<PlayerDataStore.LbRow> ordered = new ArrayList<>(rows);
        // reversed() applies only to the level. Example: two players at level 10 who reached it at
        // 500 and 800 rank in that order, and only a tie on both falls back to the lowercased
        // name.
        ordered.sort(Comparator
                .comparingInt(level).reversed()
                .thenComparing(Comparator.comparingLong(reachedAt))
                .thenComparing(r -> r.name().toLowerCase()));
        List<Entry> list = new ArrayList<>(ordered.size());
        for (PlayerDataStore.LbRow r : ordered) {
            list.add(new Entry(r.uuid(), r.name(), level.applyAsInt(r)));
        }
        return list;
    }

    /** Top N for a track id (job id or {@value JOBS_LEVEL}). */
    public List<Entry> top(String track, int n) {
        List<Entry> list = boards.getOrDefault(track, List.of());
        // An n larger than the board is clamped to its size.
        return list.subList(0, Math.min(n, list.size()));
    }

    /** 1-based rank of a player on a track, or 0 if absent. */
    public int rank(String track, UUID uuid) {
        List<Entry> list = boards.getOrDefault(track, List.of());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid().equals(uuid)) return i + 1;
        }
        return 0;
    }

    public int total(String track) {
        return boards.getOrDefault(track, List.of()).size();
    }

    /** Stored level of a player in a track, 0 if absent. */
    public int levelOf(String track, UUID uuid) {
        for (Entry e : boards.getOrDefault(track, List.of())) {
            if (e.uuid().equals(uuid)) return e.level();
        }
        return 0;
    }
}
