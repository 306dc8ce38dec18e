/*
 * Tracks the wand's two selection corners on the client and, whenever either one changes, rescans
 * the box between them for marker blocks and stores each hit as a Mark. The attack-block callback
 * sets pos1 and the use-block callback sets pos2, but only when world.method_8608() holds and
 * isWand accepts the player and hand. DungeonSelectionRenderer reads the static pos1, pos2 and
 * MARKS directly to draw its outlines. Nothing here clears a corner once it has been set.
 */
package com.synolin.client.dungeon;

import com.synolin.dungeon.DungeonConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

/**
 * Client-side selection wand: sets the selection corners and scans the selected
 * region for marker blocks so {@link DungeonSelectionRenderer} can outline them,
 * colour-coded.
 *
 * <ul>
 * <li>wand + left-click block → pos1</li>
 * <li>wand + main-hand right-click block → pos2</li>
 * </ul>
 * The wand only works for players with permission level 2 or higher.
 */
@Environment(EnvType.CLIENT)
public final class DungeonWandClient {
    private DungeonWandClient() {}

    /** Marker kinds (render colour). */
    @Environment(EnvType.CLIENT)
    public enum MarkKind { SOCKET, SPAWN, CHEST, BOSS_EXIT, END_EXIT, POKEMON }

    @Environment(EnvType.CLIENT)
    public record Mark(class_2338 pos, MarkKind kind, class_2350 dir) {}

    private static class_2338 pos1, pos2;
    /**
     * The same list is returned by marks(); rescan clears and refills it in place, so readers see
     * updates without needing a new reference.
     */
    private static final List<Mark> MARKS = new ArrayList<>();
    /** Upper bound on scanned blocks so a huge selection can't stall the client. */
    private static final long SCAN_CAP = 120_000L;

    public static class_2338 pos1() { return pos1; }
    public static class_2338 pos2() { return pos2; }
    public static List<Mark> marks() { return MARKS; }
    public static boolean hasSelection() { return pos1 != null && pos2 != null; }

    public static void register() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            if (world.method_8608() && isWand(player, hand)) {
                pos1 = pos.method_10062();
                rescan(world);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // The use path also requires the main hand, so an offhand use never sets pos2; the
            // attack path has no such hand check.
            if (world.method_8608() && hand == class_1268.field_5808 && isWand(player, hand)) {
                pos2 = hit.method_17777().method_10062();
                rescan(world);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });
    }

    private static boolean isWand(class_1657 player, class_1268 hand) {
        // Both the held-item check and method_5687(2) must pass; otherwise the callbacks return
        // field_5811 and leave the corners unchanged.
        return player.method_5998(hand).method_31574(class_1802.field_8894) && player.method_5687(2);
    }

    private static void rescan(class_1937 world) {
        // Cleared first so an incomplete or oversized selection leaves no stale marks from an
        // earlier scan.
        MARKS.clear();
        if (pos1 == null || pos2 == null) return;
        class_2338 min = new class_2338(Math.min(pos1.method_10263(), pos2.method_10263()),
                Math.min(pos1.method_10264(), pos2.method_10264()), Math.min(pos1.method_10260(), pos2.method_10260()));
        class_2338 max = new class_2338(Math.max(pos1.method_10263(), pos2.method_10263()),
                Math.max(pos1.method_10264(), pos2.method_10264()), Math.max(pos1.method_10260(), pos2.method_10260()));
        // Computed as a long so that large extents cannot overflow int; each axis adds 1 because
        // both corners are inclusive, so x from 2 to 5 counts 4 blocks.
        long vol = (long) (max.method_10263() - min.method_10263() + 1) * (max.method_10264() - min.method_10264() + 1) * (max.method_10260() - min.method_10260() + 1);
        // Returns with MARKS empty, so an oversized box draws its outline but no markers.
        if (vol > SCAN_CAP) return; // too big to scan cheaply; selection is still set

        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2680 state = world.method_8320(pos);
            class_2248 b = state.method_26204();
            if (b == DungeonConstants.MARKER_SOCKET) {
                // A socket without the field_12525 property, or whose value passes the
                // method_10166().method_10178() test, falls back to field_11043, which keeps
                // socket arrows and doorway planes on the same fallback.
                class_2350 d = state.method_28498(class_2741.field_12525)
                        ? state.method_11654(class_2741.field_12525) : class_2350.field_11043;
                if (d.method_10166().method_10178()) d = class_2350.field_11043;
                MARKS.add(new Mark(pos.method_10062(), MarkKind.SOCKET, d));
            } else if (b == DungeonConstants.MARKER_SPAWN) {
                MARKS.add(new Mark(pos.method_10062(), MarkKind.SPAWN, null));
            } else if (b == DungeonConstants.MARKER_CHEST) {
                MARKS.add(new Mark(pos.method_10062(), MarkKind.CHEST, null));
            } else if (b == DungeonConstants.MARKER_BOSS_EXIT) {
                MARKS.add(new Mark(pos.method_10062(), MarkKind.BOSS_EXIT, null));
            } else if (b == DungeonConstants.MARKER_END_EXIT) {
                MARKS.add(new Mark(pos.method_10062(), MarkKind.END_EXIT, null));
            } else if (b == DungeonConstants.MARKER_POKEMON) {
                MARKS.add(new Mark(pos.method_10062(), MarkKind.POKEMON, null));
            }
        }
    }
}
