package com.synolin.champions.battle;

/** Type de combat suivi. */
public enum BattleKind {
    /**
     * Set once per TrackedBattle at construction and final there.
     */
    CLASSIC,
    TITLE
}
