package com.synolin.jobs.data;

/** A player's daily quest for one job; a null questId means no quest was drawn. */
public final class DailyQuestState {

    private final String questId;
    private int progress;
    private boolean completed;
    private boolean claimed;

    public DailyQuestState(String questId, int progress, boolean completed, boolean claimed) {
        this.questId = questId;
        this.progress = progress;
        this.completed = completed;
        this.claimed = claimed;
    }

    public String questId() { return questId; }
    public int progress() { return progress; }
    public boolean completed() { return completed; }
    public boolean claimed() { return claimed; }

    public void setProgress(int progress) { this.progress = progress; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public void setClaimed(boolean claimed) { this.claimed = claimed; }
}
