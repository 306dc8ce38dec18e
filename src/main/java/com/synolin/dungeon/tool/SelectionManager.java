/*
 * Keeps two independent corner maps keyed by player UUID in concurrent maps; setters store
 * pos.method_10062() rather than the given object, and getters return null when a corner is unset.
 */
package com.synolin.dungeon.tool;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;

/** Sélection de cuboïde par joueur (admin), indexée par UUID, wand-agnostique. */
public final class SelectionManager {
    private SelectionManager() {}

    private static final Map<UUID, class_2338> POS1 = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2338> POS2 = new ConcurrentHashMap<>();

    public static void setPos1(UUID player, class_2338 pos) { POS1.put(player, pos.method_10062()); }
    public static void setPos2(UUID player, class_2338 pos) { POS2.put(player, pos.method_10062()); }

    public static class_2338 pos1(UUID player) { return POS1.get(player); }
    public static class_2338 pos2(UUID player) { return POS2.get(player); }

    /**
     * Corners are set separately, so a new first corner paired with an old second one still counts
     * as complete until clear removes both.
     */
    public static boolean hasBoth(UUID player) { return POS1.containsKey(player) && POS2.containsKey(player); }

    public static void clear(UUID player) {
        POS1.remove(player);
        POS2.remove(player);
    }
}
