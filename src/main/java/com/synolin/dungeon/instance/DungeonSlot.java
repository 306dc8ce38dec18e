package com.synolin.dungeon.instance;

import com.synolin.dungeon.DungeonConstants;

import net.minecraft.class_2338;

/**
 * Slot de donjon sur une grille d’emplacements dédiés.
 *
 * Empreinte du slot (768×768) :
 *   - Zone donjon  : x de [origine.x, +640) → 640×768
 *   - Zone boss    : x de [origine.x + 640, +128) → 128×768
 *   - Hauteur      : y 64..224
 */
public final class DungeonSlot {

    private final int index;
    private final class_2338 origin;

    private static final int FOOTPRINT = DungeonConstants.SLOT_FOOTPRINT;
    private static final int BOSS_AREA = DungeonConstants.SLOT_BOSS_AREA;

    public DungeonSlot(int index) {
        this.index = index;
        // Décale les slots le long de l’axe X pour ne jamais se chevaucher.
        this.origin = new class_2338(index * DungeonConstants.SLOT_SPACING, DungeonConstants.SLOT_BASE_Y, 0);
    }

    public int index() { return index; }

    public class_2338 origin() { return origin; }

    private int footprint() { return FOOTPRINT; }

    private int bossArea() { return BOSS_AREA; }

    // ---------- Verticale ----------
    public int minY() { return 64; }

    public int maxY() { return 224; }

    // ---------- Zone donjon ----------
    public class_2338 dungeonMin() { return new class_2338(origin.method_10263(), minY(), origin.method_10260()); }

    public class_2338 dungeonMax() {
        // The x bound is origin + 768 - 128 - 1 = origin + 639, which is inclusive. For slot 0 the
        // maximum is (639, 224, 767).
        return new class_2338(origin.method_10263() + footprint() - bossArea() - 1, maxY(),
                origin.method_10260() + footprint() - 1);
    }

    /** Point central de la zone donjon. */
    public class_2338 dungeonCenter() {
        // The result uses integer division and a fixed y of 96. For slot 0 the centre is (319, 96,
        // 383).
        return new class_2338(
                (dungeonMin().method_10263() + dungeonMax().method_10263()) / 2,
                DungeonConstants.SLOT_BASE_Y,
                (dungeonMin().method_10260() + dungeonMax().method_10260()) / 2);
    }

    // ---------- Zone boss ----------
    public class_2338 bossMin() {
        // The boss zone starts right after the dungeon zone, at origin + 640, so the two never
        // share a column.
        return new class_2338(origin.method_10263() + footprint() - bossArea(), minY(), origin.method_10260());
    }

    public class_2338 bossMax() {
        return new class_2338(origin.method_10263() + footprint() - 1, maxY(), origin.method_10260() + footprint() - 1);
    }

    /** Point central de la zone boss. */
    public class_2338 bossCenter() {
        // For slot 0 this gives ((640 + 767) / 2, 96, 383) = (703, 96, 383).
        return new class_2338(
                (bossMin().method_10263() + bossMax().method_10263()) / 2,
                DungeonConstants.SLOT_BASE_Y,
                (bossMin().method_10260() + bossMax().method_10260()) / 2);
    }

    // ---------- Slot complet ----------
    public class_2338 fullMin() { return new class_2338(origin.method_10263(), minY(), origin.method_10260()); }

    public class_2338 fullMax() {
        return new class_2338(origin.method_10263() + footprint() - 1, maxY(),
                origin.method_10260() + footprint() - 1);
    }
}
