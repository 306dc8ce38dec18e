package com.synolin.grade.config;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Lecture défensive du {@code PLAY_ONE_MINUTE} de l'API Bukkit via la
 * réflexion, afin que les classes Bukkit ne soient jamais référencées
 * directement : soit l'API et le joueur existent et la valeur (en ticks,
 * 1/20 s) est renvoyée, soit tout échoue silencieusement et l'appelant
 * retombe sur la statistique vanilla.
 */
final class BukkitPlaytime {

    /**
     * Once set, it is never reset, so Bukkit is not probed again for the life of the process.
     */
    private static volatile boolean unavailable;

    private static Method getPlayer;      // Bukkit.getPlayer(UUID)
    private static Method getStatistic;   // Player.getStatistic(Statistic)
    private static Object playOneMinute;  // Statistic.PLAY_ONE_MINUTE

    private BukkitPlaytime() {}

    /**
     * Temps de jeu en ticks lu via l'API Bukkit, ou {@code null} si
     * indisponible (pas sous Bukkit, joueur hors ligne, réflexion échouée).
     */
    static Integer ticks(UUID uuid) {
        if (unavailable) return null;
        try {
            init();
            Object player = getPlayer.invoke(null, uuid);
            // An offline player yields null without marking the API unavailable.
            if (player == null) return null;
            Object value = getStatistic.invoke(player, playOneMinute);
            // Any non-Integer result is reported as missing, so the caller uses the vanilla
            // statistic.
            return value instanceof Integer i ? i : null;
        } catch (Throwable ignored) {
            // Classes ou méthodes Bukkit absentes : on ne réessaie plus.
            unavailable = true;
            return null;
        }
    }

    private static synchronized void init() throws Exception {
        if (getPlayer != null) return;
        Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
        Class<?> statClass = Class.forName("org.bukkit.Statistic");
        Class<?> playerItf = Class.forName("org.bukkit.entity.Player");
        // The raw cast is needed because the enum class is only known through reflection.
        Object playOneMinuteStat = Enum.valueOf((Class<Enum>) statClass, "PLAY_ONE_MINUTE");
        Method getPlayerMethod = bukkit.getMethod("getPlayer", UUID.class);
        Method getStatisticMethod = playerItf.getMethod("getStatistic", statClass);
        playOneMinute = playOneMinuteStat;
        getStatistic = getStatisticMethod;
        // Affecté en dernier : sert de garde à l'initialisation.
        getPlayer = getPlayerMethod;
    }
}
