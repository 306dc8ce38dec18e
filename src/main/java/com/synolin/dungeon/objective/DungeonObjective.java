/*
 * Holds one objective's fixed type, label and target plus a mutable progress count, and turns them
 * into a HudObjective snapshot for display.
 */
package com.synolin.dungeon.objective;

import com.synolin.dungeon.hud.HudObjective;

/**
 * Un objectif de donjon : un compteur qui progresse jusqu'à sa cible.
 */
public final class DungeonObjective {

    private final ObjectiveType type;
    private final String label;
    private final int target;
    private int current;

    public DungeonObjective(ObjectiveType type, String label, int target) {
        this.type = type;
        this.label = (label == null || label.isBlank()) ? type.defaultLabel() : label;
        // A target of 0 or less becomes 1, so done() stays false until some progress is added.
        this.target = Math.max(1, target);
    }

    public ObjectiveType type() {
        return type;
    }

    public String label() {
        return label;
    }

    public int target() {
        return target;
    }

    public int current() {
        return current;
    }

    public boolean done() {
        return current >= target;
    }

    public void increment(int n) {
        // Progress is capped at target: with target 3 and current 2, increment(5) gives 3.
        this.current = Math.min(target, current + n);
    }

    public HudObjective toHud() {
        return new HudObjective(label, current, target, done());
    }
}
