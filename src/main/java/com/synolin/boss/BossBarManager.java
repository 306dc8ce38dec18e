/*
 * Keeps at most one boss bar plus the UUIDs of players shown it. create replaces any earlier bar,
 * clearing its viewers and the tracked set, and starts it full. addPlayer and removePlayer act
 * only while a bar exists, and they use the UUID set so repeated calls are ignored. update
 * rescales the progress and title from current HP. remove clears viewers, hides the bar and resets
 * the state.
 */
package com.synolin.boss;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;

public class BossBarManager {

    /**
     * Null means no boss is active; isActive and every mutator check this first.
     */
    private static class_3213 bossBar = null;

    /**
     * Players added to the current bar, keyed by UUID; emptied by both create and remove.
     */
    private static final Set<UUID> trackedPlayers = new HashSet<>();

    public static void create(String displayName, int maxHp) {
        if (bossBar != null) {
            bossBar.method_14094();
        }
        trackedPlayers.clear();
        String title = displayName + " Boss – " + formatHp(maxHp) + " HP";
        bossBar = new class_3213(
                class_2561.method_43470(title),
                class_1259.class_1260.field_5784,
                class_1259.class_1261.field_5795
        );
        bossBar.method_5408(1.0f);
        bossBar.method_14091(true);
    }

    public static void addPlayer(class_3222 player) {
        // Set.add returns false for a player already tracked, so each player is added to the bar
        // only once.
        if (bossBar != null && trackedPlayers.add(player.method_5667())) {
            bossBar.method_14088(player);
        }
    }

    public static void removePlayer(class_3222 player) {
        if (bossBar != null && trackedPlayers.remove(player.method_5667())) {
            bossBar.method_14089(player);
        }
    }

    public static boolean isTracking(UUID playerUuid) {
        return trackedPlayers.contains(playerUuid);
    }

    public static void update(String displayName, int currentHp, int maxHp) {
        if (bossBar == null) {
            return;
        }
        // Clamps the ratio into 0..1; for example, 2500 of 10000 HP gives 0.25, and negative HP
        // gives 0.
        float percent = Math.max(0.0f, Math.min(1.0f, (float) currentHp / (float) maxHp));
        bossBar.method_5408(percent);
        bossBar.method_5413(class_2561.method_43470(
                displayName + " Boss – " + formatHp(currentHp) + " HP"));
    }

    public static void remove() {
        if (bossBar != null) {
            bossBar.method_14094();
            bossBar.method_14091(false);
            bossBar = null;
        }
        trackedPlayers.clear();
    }

    public static boolean isActive() {
        return bossBar != null;
    }

    /**
     * 2_500_000 gives "2.50M", 12345 gives "12,345" with the default locale's grouping, and 999
     * stays "999".
     */
    private static String formatHp(int hp) {
        if (hp >= 1_000_000) {
            return String.format("%.2fM", hp / 1_000_000.0);
        }
        if (hp >= 1_000) {
            return String.format("%,d", hp);
        }
        return String.valueOf(hp);
    }
}
