package com.synolin.dungeon;

import net.minecraft.class_2246;
import net.minecraft.class_2248;

/**
 * Constantes partagées du système de donjons procédural.
 */
public final class DungeonConstants {
    private DungeonConstants() {}

    // ─── Blocs-marqueurs ───
    public static final class_2248 MARKER_SPAWN       = class_2246.field_23261;
    public static final class_2248 MARKER_SOCKET      = class_2246.field_10282;
    public static final class_2248 MARKER_CHEST       = class_2246.field_10380;
    public static final class_2248 MARKER_BOSS_EXIT   = class_2246.field_23152;
    public static final class_2248 MARKER_END_EXIT    = class_2246.field_27171;
    public static final class_2248 MARKER_POKEMON     = class_2246.field_37572;

    // ─── Sockets ───
    /** Remplissage d'une zone-socket (mur inter-salles). */
    public static final class_2248 SOCKET_WALL = class_2246.field_10146;
    /** Coffre d'objectif. */
    public static final class_2248 CHEST = class_2246.field_10034;
    /** Écart entre deux slots de donjon. */
    public static final int SLOT_SPACING = 1024;
    /** Empreinte utile d'un slot. */
    public static final int SLOT_FOOTPRINT = 768;
    /** Zone réservée au boss dans un slot. */
    public static final int SLOT_BOSS_AREA = 128;
    /** Hauteur de base d'un slot. */
    public static final int SLOT_BASE_Y = 96;

    /**
     * A socket zone is 3 blocks wide by 3 blocks high.
     */
    public static final int SOCKET_WIDTH = 3;
    public static final int SOCKET_HEIGHT = 3;
}
