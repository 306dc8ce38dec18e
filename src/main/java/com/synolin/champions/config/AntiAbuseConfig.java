package com.synolin.champions.config;

/**
 * Bloc {@code anti-abuse} de {@code config.yml}.
 *
 * @param sameOpponentCooldownMinutes délai minimal entre deux points vs un même adversaire.
 * @param sameOpponentWeeklyPointCap  plafond hebdo de points par un même adversaire.
 */
public record AntiAbuseConfig(int sameOpponentCooldownMinutes, int sameOpponentWeeklyPointCap) {
}
