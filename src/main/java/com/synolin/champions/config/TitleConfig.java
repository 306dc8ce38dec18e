package com.synolin.champions.config;

import java.math.BigInteger;

/**
 * Bloc {@code title} de {@code config.yml}.
 *
 * @param costCobbledollars      coût en cobbledollars.
 * @param refundOnExpire         remboursement à l'expiration.
 * @param minPoints              seuil de points requis.
 * @param requiredWins           nombre de victoires requis.
 * @param attemptCooldownHours   délai entre deux tentatives, en heures.
 * @param minReignDays           durée de règne minimale, en jours.
 * @param maxTitleBattlesPerWeek nombre max de combats de titre par semaine.
 * @param requireAdminApproval   exige l'approbation d'un admin.
 */
public record TitleConfig(
        BigInteger costCobbledollars,
        boolean refundOnExpire,
        int minPoints,
        int requiredWins,
        int attemptCooldownHours,
        int minReignDays,
        int maxTitleBattlesPerWeek,
        boolean requireAdminApproval) {
}
