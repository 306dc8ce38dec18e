package com.synolin.champions.config;

/**
 * Bloc {@code arenas} de {@code config.yml}.
 *
 * @param allowChampionSetarena autorise un champion à utiliser {@code setarena}.
 */
public record ArenaConfig(boolean allowChampionSetarena) {
}
