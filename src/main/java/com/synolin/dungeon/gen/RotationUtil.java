/*
 * Turns a direction by one of the four rotations so that socket directions follow their room's
 * rotation; the planner and room placement use it, and ALL lists the rotations the planner tries.
 */
package com.synolin.dungeon.gen;

import net.minecraft.class_2350;
import net.minecraft.class_2470;

/** Application des rotations de blocs aux directions. */
public final class RotationUtil {

    private RotationUtil() {}

    /** Direction après application d'une rotation. */
    public static class_2350 rotate(class_2350 dir, class_2470 rotation) {
        // The switch expression covers all four rotation constants, so it needs no default branch.
        return switch (rotation) {
            case field_11467 -> dir;
            case field_11463 -> dir.method_10170();
            case field_11464 -> dir.method_10153();
            case field_11465 -> dir.method_10160();
        };
    }

    /**
     * The planner tries rotations in this order and keeps the first fit, so reordering changes the
     * layout produced from a given seed.
     */
    public static final class_2470[] ALL = {
        class_2470.field_11467, class_2470.field_11463,
        class_2470.field_11464, class_2470.field_11465
    };
}
