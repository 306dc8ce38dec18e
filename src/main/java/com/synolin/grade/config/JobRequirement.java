/*
 * Compares the player's level in one job against the required level and reports it with an icon
 * chosen per job. The level is read from the jobs module data, which is keyed by UUID and profile
 * name.
 */
package com.synolin.grade.config;

import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;
import com.synolin.jobs.data.PlayerJobsData;

import java.util.Map;

import net.minecraft.class_3222;

/**
 * Pré-requis « avoir un niveau au moins {@code level} dans le métier
 * {@link JobType job} ». Interroge les données du module Métiers
 * ({@link JobsModule#data()}).
 */
public record JobRequirement(JobType job, int level) implements Requirement {

    /**
     * Job types missing from this map fall back to the experience bottle icon in evaluate.
     */
    private static final Map<JobType, String> ICONS = Map.of(
        JobType.DRESSEUR, "cobblemon:poke_ball",
        JobType.FERMIER,  "minecraft:wheat",
        JobType.MINEUR,   "minecraft:iron_pickaxe",
        JobType.BUCHERON, "minecraft:iron_axe",
        JobType.PECHEUR,  "minecraft:fishing_rod"
    );

    @Override
    public RequirementProgress evaluate(class_3222 player) {
        PlayerJobsData data = JobsModule.data()
            .get(player.method_5667(), player.method_7334().getName());
        // Met when the level equals or exceeds the requirement; for example, level 5 against a
        // required 5 passes.
        int current = data.job(job).level();
        return new RequirementProgress("job",
            "Métier " + job.displayName(),
            ICONS.getOrDefault(job, "minecraft:experience_bottle"),
            current, level, current >= level);
    }
}
