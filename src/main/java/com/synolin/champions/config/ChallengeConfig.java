package com.synolin.champions.config;

/**
 * Bloc {@code challenge} de {@code config.yml}. Timeouts en secondes.
 *
 * @param acceptTimeoutSeconds          délai pour répondre à un défi avant expiration.
 * @param queueInactivityTimeoutSeconds délai d'inactivité en file.
 * @param sameWorldRequired             défi refusé si les deux joueurs ne sont pas dans le même monde.
 * @param maxDistance                    distance max en blocs entre les deux joueurs.
 */
public record ChallengeConfig(
        int acceptTimeoutSeconds,
        int queueInactivityTimeoutSeconds,
        boolean sameWorldRequired,
        double maxDistance) {
}
