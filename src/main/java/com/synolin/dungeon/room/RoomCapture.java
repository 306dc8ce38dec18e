package com.synolin.dungeon.room;

import com.synolin.SynolinMod;
import com.synolin.dungeon.DungeonConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3499;

/**
 * Capture une zone d'un monde en {@link RoomTemplate}.
 *
 * <p>On empaquette la zone avec le format de structure de Minecraft (NBT brut)
 * et on scanne séparément les blocs-marqueurs pour les extraire (sockets, spawn,
 * coffre, sorties, Pokémon).
 */
public final class RoomCapture {

    private RoomCapture() {
    }

    /**
     * Capture la boîte entre {@code first} et {@code second} (n'importe quel ordre,
     * on normalise) dans {@code world}.
     */
    public static RoomTemplate capture(class_3218 world, class_2338 first, class_2338 second,
                                       String id, RoomType type, String dungeon) {
        // 1) Normaliser la boîte (min/max par axe).
        class_2338 min = new class_2338(
                Math.min(first.method_10263(), second.method_10263()),
                Math.min(first.method_10264(), second.method_10264()),
                Math.min(first.method_10260(), second.method_10260()));
        class_2338 max = new class_2338(
                Math.max(first.method_10263(), second.method_10263()),
                Math.max(first.method_10264(), second.method_10264()),
                Math.max(first.method_10260(), second.method_10260()));

        // The bounds are inclusive on both ends. With min x=4 and max x=10 the room is 7 wide, and
        // a one-block box has size 1 on each axis.
        class_2382 size = new class_2382(
                max.method_10263() - min.method_10263() + 1,
                max.method_10264() - min.method_10264() + 1,
                max.method_10260() - min.method_10260() + 1);

        // 2) Scanner la zone pour les marqueurs et les positions mono-bloc.
        List<RoomSocket> sockets = new ArrayList<>();
        List<RoomMarker> markers = new ArrayList<>();
        // Visits every block of the inclusive box, so the cost grows with the volume.
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2680 state = world.method_8320(pos);
            class_2248 block = state.method_26204();
            // The min corner becomes (0,0,0). With min at (100,64,-20), a marker at (103,65,-18)
            // is stored as (3,1,2).
            class_2338 local = pos.method_10059(min); // coordonnées relatives au coin min

            // Marker blocks stay in the packed geometry. RoomPaster overwrites them at paste time.
            if (block == DungeonConstants.MARKER_SOCKET) {
                SocketDir dir = readSocketDir(state, id, local);
                // Sockets are listed in scan order. RoomStore writes them in this order and
                // RoomPaster.allIndices counts them.
                sockets.add(new RoomSocket(local.method_10062(), dir));
            } else if (block == DungeonConstants.MARKER_SPAWN) {
                markers.add(new RoomMarker(RoomMarker.Role.SPAWN, local.method_10062()));
            } else if (block == DungeonConstants.MARKER_CHEST) {
                markers.add(new RoomMarker(RoomMarker.Role.CHEST, local.method_10062()));
            } else if (block == DungeonConstants.MARKER_BOSS_EXIT) {
                markers.add(new RoomMarker(RoomMarker.Role.BOSS_EXIT, local.method_10062()));
            } else if (block == DungeonConstants.MARKER_END_EXIT) {
                markers.add(new RoomMarker(RoomMarker.Role.END_EXIT, local.method_10062()));
            } else if (block == DungeonConstants.MARKER_POKEMON) {
                markers.add(new RoomMarker(RoomMarker.Role.POKEMON, local.method_10062()));
            }
        }

        // 3) Empaqueter la géométrie brute de la zone.
        class_3499 template = new class_3499();
        // Uses the same min and size as the scan, so marker local positions line up with the
        // packed geometry.
        template.method_15174(world, min, size, false, null);
        class_2487 structureNbt = template.method_15175(new class_2487());

        SynolinMod.LOGGER.info("[PokéTopia] Salle '{}' capturée ({}x{}x{}) — {} socket(s), {} marqueur(s)",
                id, size.method_10263(), size.method_10264(), size.method_10260(),
                sockets.size(), markers.size());

        return new RoomTemplate(id, type, dungeon, size, sockets, markers, structureNbt);
    }

    /** Lit la direction d'un socket ; les sockets verticaux tombent sur NORTH par défaut. */
    private static SocketDir readSocketDir(class_2680 state, String id, class_2338 local) {
        // A block state without this property is treated as facing field_11043, which
        // fromDirection maps to NORTH.
        class_2350 facing = state.method_28498(class_2741.field_12525)
                ? state.method_11654(class_2741.field_12525) : class_2350.field_11043;
        SocketDir dir = SocketDir.fromDirection(facing);
        // Vertical facings have no SocketDir. The socket is kept as NORTH with a warning rather
        // than dropped.
        if (dir == null) {
            SynolinMod.LOGGER.warn(
                    "[PokéTopia] Socket vertical ignoré (orienté {}) dans '{}' à {} — défaut NORTH",
                    facing, id, local);
            return SocketDir.NORTH;
        }
        return dir;
    }
}
