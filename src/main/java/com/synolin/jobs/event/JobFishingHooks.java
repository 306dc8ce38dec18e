/*
 * Turns a fishing catch into Pêcheur XP: onFished tallies the non-empty stacks, splits them by
 * whether their item is in TREASURE, and credits each non-zero tally through one addXp call.
 */
package com.synolin.jobs.event;

import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

/**
 * Pêcheur — XP selon le butin de pêche : les trésors comptent en "rare", le reste en "commun".
 */
public final class JobFishingHooks {

    /**
     * Membership is by item alone, so a stack's size and data never affect whether it counts as
     * rare.
     */
    private static final Set<class_1792> TREASURE = Set.of(
            class_1802.field_8598, class_1802.field_8102, class_1802.field_8378,
            class_1802.field_8448, class_1802.field_8864, class_1802.field_8175);

    private JobFishingHooks() {
    }

    /** Appelé avec le butin d'une pêche. */
    public static void onFished(class_3222 player, List<class_1799> loot) {
        if (player == null || loot == null || loot.isEmpty()) {
            return;
        }
        int common = 0;
        int rare = 0;
        // Each stack counts once whatever its size, so a 5-item common stack plus one treasure
        // stack gives common=1 and rare=1.
        for (class_1799 stack : loot) {
            if (stack == null || stack.method_7960()) {
                continue;
            }
            if (TREASURE.contains(stack.method_7909())) {
                rare++;
            } else {
                common++;
            }
        }
        // Zero tallies are skipped, so a catch of only empty stacks credits nothing.
        if (rare > 0) {
            JobsModule.service().addXp(player, JobType.PECHEUR, "loot_rare", rare);
        }
        if (common > 0) {
            JobsModule.service().addXp(player, JobType.PECHEUR, "loot_common", common);
        }
    }
}
