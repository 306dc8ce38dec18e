package com.synolin.jobs.event;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Anti-farm : les blocs placés par un joueur ne rapportent pas d'XP à la casse.
 *
 * <p>Positions codées en long, regroupées par dimension (clé = id de dimension), en mémoire.
 * Une entrée est retirée quand le bloc est cassé.</p>
 */
public final class PlacedBlockTracker {

    /** Garde-fou mémoire. Au-delà, les nouvelles poses ne sont plus suivies. */
    private static final int SOFT_CAP = 500_000;

    private static final ConcurrentHashMap<String, Set<Long>> PLACED = new ConcurrentHashMap<>();

    private PlacedBlockTracker() {
    }

    public static void markPlaced(class_1937 world, class_2338 pos) {
        if (world == null || world.method_8608()) {
            return;
        }
        // Sums every dimension's set on each call. Once the cap is reached, new marks resume only
        // after consumes bring the total below it.
        if (size() >= SOFT_CAP) {
            return; // pas d'OOM ; on perd juste le suivi des poses suivantes
        }
        // One set per dimension key, holding positions packed by method_10063.
        PLACED.computeIfAbsent(dim(world), k -> ConcurrentHashMap.newKeySet()).add(pos.method_10063());
    }

    /** true si le bloc avait été placé par un joueur. Retire l'entrée. */
    public static boolean consumePlaced(class_1937 world, class_2338 pos) {
        if (world == null) {
            return false;
        }
        Set<Long> set = PLACED.get(dim(world));
        // remove succeeds once, so a second break at the same position grants XP again.
        return set != null && set.remove(pos.method_10063());
    }

    private static String dim(class_1937 world) {
        // The dimension key is the string form of the world's registry key id.
        return world.method_27983().method_29177().toString();
    }

    private static int size() {
        int n = 0;
        for (Set<Long> s : PLACED.values()) {
            n += s.size();
        }
        return n;
    }
}
