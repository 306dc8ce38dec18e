package com.synolin.grade.config;

import com.synolin.jobs.JobsModule;
import com.synolin.jobs.data.PlayerJobsData;

import net.minecraft.class_3222;

/**
 * Pré-requis « avoir un Jobs Level au moins {@code level} ».
 * Interroge les données du module Métiers ({@link JobsModule#data()}).
 */
public record JobsLevelRequirement(int level) implements Requirement {

    @Override
    public RequirementProgress evaluate(class_3222 player) {
        // Same lookup as JobRequirement, but compares the overall Jobs Level.
        PlayerJobsData data = JobsModule.data()
            .get(player.method_5667(), player.method_7334().getName());
        int current = data.jobsLevel();
        return new RequirementProgress("jobs_level",
            "Jobs Level",
            "minecraft:nether_star",
            current, level, current >= level);
    }
}
