package com.synolin.dungeon;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Référence de la dimension dédiée au donjon (joueurs + mobs).
 *
 * Le code ne fait qu'une RÉFÉRENCE à la clé — jamais de création dynamique d'instance.
 */
public final class DungeonDimensions {
    private DungeonDimensions() {}

    /** ResourceKey de la dimension "synolin:dungeon". */
    public static final class_5321<class_1937> DUNGEON =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("synolin", "dungeon"));

    /** World de la dimension, ou {@code null} si la dimension n'est pas enregistrée. */
    public static class_3218 world(MinecraftServer server) {
        // Returns null when no world is registered under DUNGEON, so callers must check the
        // result, as DungeonLauncher.launch does.
        return server.method_3847(DUNGEON);
    }
}
