package com.synolin.jobs.data;

import java.util.Set;
import java.util.TreeSet;

/**
 * Progress in one job. A new job starts at level 1, the same default the store reads for a job
 * missing from a file.
 */
public final class JobProgress {

    private int level = 1;
    /** XP inside the current level. */
    private long xp;
    /** Epoch ms of the last level change, the leaderboard tie-break; 0 if never. */
    private long levelReachedAt;
    /** Sorted, so the saved list is ascending. */
    private final TreeSet<Integer> claimedRewards = new TreeSet<>();

    public int level() { return level; }
    public void setLevel(int level) { this.level = level; }

    public long xp() { return xp; }
    public void setXp(long xp) { this.xp = xp; }

    public long levelReachedAt() { return levelReachedAt; }
    public void setLevelReachedAt(long levelReachedAt) { this.levelReachedAt = levelReachedAt; }

    /** The live set: callers clear and read it directly. */
    public Set<Integer> claimedRewards() { return claimedRewards; }

    public void markClaimed(int level) { claimedRewards.add(level); }

    public boolean hasClaimed(int level) { return claimedRewards.contains(level); }
}
