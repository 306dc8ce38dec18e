package com.synolin.dungeon.room;

import com.synolin.dungeon.DungeonConstants;
import com.synolin.dungeon.gen.RoomPlacement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3499;
import net.minecraft.class_7923;

/**
 * Colle une salle capturée dans un monde :
 * géométrie (NBT), ouvertures bouchées ou ouvertes, et positions
 * des marqueurs résolues en coordonnées monde.
 */
public final class RoomPaster {

    private RoomPaster() {
    }

    /**
     * Positions monde des marqueurs de la salle collée. {@code spawn} vaut
     * {@code null} si la salle n'a pas de marqueur de spawn.
     */
    public record PasteResult(class_2338 spawn, List<class_2338> chests,
                              List<class_2338> bossExits, List<class_2338> endExits,
                              List<class_2338> pokemonSpawns) {
    }

    /**
     * Colle au point d'origine sans rotation. Tous les sockets sont ouverts
     * (bouchés si {@code closeAllSockets}).
     */
    public static PasteResult paste(class_3218 world, class_2338 origin, RoomTemplate room,
                                    boolean closeAllSockets) {
        RoomPlacement placement = new RoomPlacement(room, origin, class_2470.field_11467);
        // An empty set leaves no socket connected, so every opening is walled. allIndices opens
        // all of them.
        return paste(world, placement, closeAllSockets ? Set.of() : allIndices(room));
    }

    /**
     * Colle la géométrie selon le {@link RoomPlacement} fourni (déjà pivoté/calé)
     * et n'ouvre que les sockets de {@code connectedSockets} ; les autres sont
     * rebouchés en murs. Toute la structuration (orientation + jonction)
     * a lieu en amont — ce paster se contente d'appliquer le plan.
     */
    public static PasteResult paste(class_3218 world, RoomPlacement placement,
                                    Set<Integer> connectedSockets) {
        RoomTemplate room = placement.room();
        class_3499 template = new class_3499();
        // Geometry goes down first. The marker and socket steps below then overwrite blocks it
        // placed.
        template.method_15183(class_7923.field_41175.method_46771(), room.structureNbt());
        template.method_15172(world, placement.placePos(), class_2338.field_10980,
                placement.placementData().method_15133(true),
                world.method_8409(), 2);

        // Les blocs sont déjà orientés (NBT transformé par le placementData) ;
        // les positions arrivent pré-résolues en monde par le placement.
        class_2338 spawn = null;
        List<class_2338> chests = new ArrayList<>();
        List<class_2338> bossExits = new ArrayList<>();
        List<class_2338> endExits = new ArrayList<>();
        List<class_2338> pokemonSpawns = new ArrayList<>();
        // With several SPAWN markers, only the last one processed ends up in spawn. Every other
        // role keeps all its positions.
        for (RoomPlacement.WorldMarker m : placement.markers()) {
            // Les marqueurs sont remplacés par de l'air, sauf les coffres qui
            // deviennent le bloc de coffre du donjon.
            switch (m.role()) {
                case SPAWN -> { set(world, m.pos(), class_2246.field_10124); spawn = m.pos(); }
                case CHEST -> { set(world, m.pos(), DungeonConstants.CHEST); chests.add(m.pos()); }
                case BOSS_EXIT -> { set(world, m.pos(), class_2246.field_10124); bossExits.add(m.pos()); }
                case END_EXIT -> { set(world, m.pos(), class_2246.field_10124); endExits.add(m.pos()); }
                case POKEMON -> { set(world, m.pos(), class_2246.field_10124); pokemonSpawns.add(m.pos()); }
            }
        }

        // Chaque ouverture est inondée depuis son marqueur socket : de l'air pour
        // les sockets connectés, un mur pour les autres.
        List<RoomPlacement.WorldSocket> sockets = placement.sockets();
        // Indices refer to positions in placement.sockets(). allIndices counts room.sockets(), so
        // the two lists are expected to have the same length.
        for (int i = 0; i < sockets.size(); i++) {
            RoomPlacement.WorldSocket s = sockets.get(i);
            class_2248 fill = connectedSockets.contains(i)
                    ? class_2246.field_10124 : DungeonConstants.SOCKET_WALL;
            // Runs after markers are cleared to air, so a cleared marker lying in a doorway plane
            // can be filled as well.
            sealDoorway(world, s.pos(), s.dir(), fill, placement.min(), placement.max());
        }

        return new PasteResult(spawn, chests, bossExits, endExits, pokemonSpawns);
    }

    /** Indices de tous les sockets d'une salle. */
    private static Set<Integer> allIndices(RoomTemplate room) {
        Set<Integer> all = new HashSet<>();
        for (int i = 0; i < room.sockets().size(); i++) all.add(i);
        return all;
    }

    /**
     * Remplit l'ouverture par un parcours en largeur depuis le marqueur, dans le plan
     * de l'ouverture (haut, bas et les deux côtés), sur les blocs vides ou socket
     * compris dans la boîte de la salle.
     */
    private static void sealDoorway(class_3218 world, class_2338 marker, SocketDir dir,
                                    class_2248 fill, class_2338 min, class_2338 max) {
        // The fill spreads only in the plane facing the exit. It never moves along the exit
        // direction, so it does not leak into or out of the room.
        class_2350 perpA = dir.perpendicular();
        class_2350[] neighbours = {
                class_2350.field_11036, class_2350.field_11033,   // haut, bas
                perpA, perpA.method_10153()                        // les deux côtés
        };
        class_2680 fillState = fill.method_9564();
        Deque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> seen = new HashSet<>();
        class_2338 start = marker.method_10062();
        queue.add(start);
        seen.add(start);
        // 16 × 32 × 32 = 16384 cells.
        final int cap = 16384; // garde-fou (~= une pièce de 16x32x32)
        // Once more than cap cells have been seen, the queue is dropped. Part of a very large
        // opening then stays unfilled.
        while (!queue.isEmpty() && seen.size() <= cap) {
            class_2338 pos = queue.poll();
            world.method_8652(pos, fillState, 2); // marqueur socket inclus
            for (class_2350 d : neighbours) {
                class_2338 np = pos.method_10093(d);
                // Solid blocks and the room box stop the spread. Every connected empty cell in
                // this plane inside the box is filled, not just the doorway frame.
                if (seen.contains(np) || !inBounds(np, min, max) || !isFillable(world, np)) continue;
                seen.add(np.method_10062());
                queue.add(np.method_10062());
            }
        }
    }

    private static boolean isFillable(class_3218 world, class_2338 pos) {
        class_2680 s = world.method_8320(pos);
        return s.method_26215() || s.method_27852(DungeonConstants.MARKER_SOCKET);
    }

    private static boolean inBounds(class_2338 p, class_2338 min, class_2338 max) {
        // All bounds are inclusive, matching the min and max corners of the placement.
        return p.method_10263() >= min.method_10263() && p.method_10263() <= max.method_10263()
                && p.method_10264() >= min.method_10264() && p.method_10264() <= max.method_10264()
                && p.method_10260() >= min.method_10260() && p.method_10260() <= max.method_10260();
    }

    private static void set(class_3218 world, class_2338 pos, class_2248 block) {
        world.method_8652(pos, block.method_9564(), 2);
    }
}
