package com.synolin.jobs.reward;

/** État d'un palier de récompense pour un joueur. */
public enum RewardState {
    /**
     * RewardService.state gives CLAIMED precedence; otherwise the level decides AVAILABLE or
     * LOCKED.
     */
    LOCKED,
    AVAILABLE,
    CLAIMED
}
