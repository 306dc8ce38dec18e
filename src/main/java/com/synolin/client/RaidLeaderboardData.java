package com.synolin.client;

import com.synolin.network.RaidLeaderboardPayload;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stocke les derniers données reçues du serveur
 * et les expose au HUD de rendu.
 */
@Environment(EnvType.CLIENT)
public class RaidLeaderboardData {

    private static RaidLeaderboardPayload lastPayload = null;
    private static long lastUpdateTime = 0;
    /**
     * The server has to resend at least every 3 s, or the HUD hides itself.
     */
    private static final long EXPIRE_MS = 3000; // disparaît si pas de données reçues depuis 3s

    /** Appelé à la réception d'un payload réseau */
    public static void update(RaidLeaderboardPayload payload) {
        lastPayload = payload;
        // Wall-clock time, compared against the same clock in get().
        lastUpdateTime = System.currentTimeMillis();
    }

    /** Appelé par le HUD — retourne null si les données sont expirées */
    public static RaidLeaderboardPayload get() {
        if (lastPayload == null) return null;
        // Expiry is checked lazily on read. An expired payload is dropped here, not by a timer.
        if (System.currentTimeMillis() - lastUpdateTime > EXPIRE_MS) {
            lastPayload = null;
            return null;
        }
        return lastPayload;
    }

    public static UUID getBossPokemonUuid() {
        RaidLeaderboardPayload p = get();
        return p != null ? p.bossPokemonUuid() : null;
    }

    public static int getBossCurrentHp() {
        RaidLeaderboardPayload p = get();
        // Returns 0 when there is no live payload, and the same applies to max HP below.
        return p != null ? p.bossCurrentHp() : 0;
    }

    public static int getBossMaxHp() {
        RaidLeaderboardPayload p = get();
        return p != null ? p.bossMaxHp() : 0;
    }


    /** Appelé quand le raid se termine */
    public static void clear() {
        // lastUpdateTime is left as is. A null payload is enough for get() to return null until
        // the next update.
        lastPayload = null;
    }
}
