package com.synolin.champions.config;

/**
 * Bloc {@code points} de {@code config.yml}.
 *
 * @param winClassic           points pour une victoire classique.
 * @param winTitle             points pour une victoire de titre.
 * @param championDefenseReward récompense par défense réussie du champion.
 * @param weeklyCapNonChampion plafond hebdo de points pour un non-champion.
 * @param weeklyReset          jour/heure du reset hebdo.
 */
public record PointsConfig(
        int winClassic,
        int winTitle,
        int championDefenseReward,
        int weeklyCapNonChampion,
        WeeklyReset weeklyReset) {
}
