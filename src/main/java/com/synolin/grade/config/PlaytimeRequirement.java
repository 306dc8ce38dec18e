package com.synolin.grade.config;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

/**
 * Pré-requis « temps de jeu cumulé ≥ {@code hours} heures ».
 *
 * <p>Source : statistique de temps de jeu (ticks de jeu, 20/s).
 */
public record PlaytimeRequirement(int hours) implements Requirement {

    private static final class_2960 PLAY_TIME = class_2960.method_60655("minecraft", "play_time");
    /**
     * 72000 ticks per hour.
     */
    private static final int TICKS_PER_HOUR = 20 * 60 * 60;

    @Override
    public RequirementProgress evaluate(class_3222 player) {
        // Integer division truncates, so 150000 ticks counts as 2 hours and a partial hour never
        // counts.
        int current = playTicks(player) / TICKS_PER_HOUR;
        return new RequirementProgress("playtime", "Temps de jeu", "minecraft:clock",
            current, hours, current >= hours);
    }

    /**
     * Temps de jeu en ticks. On lit en priorité {@code Bukkit.getPlayer(uuid)
     * .getStatistic(Statistic.PLAY_ONE_MINUTE)} via {@link BukkitPlaytime}
     * (réflexion défensive) ; à défaut, la statistique vanilla reste la source.
     */
    private static int playTicks(class_3222 player) {
        // The Bukkit value wins whenever it is available; the vanilla statistic is only the
        // fallback.
        Integer bukkit = BukkitPlaytime.ticks(player.method_5667());
        if (bukkit != null) {
            return bukkit;
        }
        return player.method_14248().method_15024(class_3468.field_15419, PLAY_TIME);
    }
}
