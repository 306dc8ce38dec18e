/*
 * Checks the dungeon planner's geometry in two steps: first a single RoomPlacement, with its
 * rotated sockets, marker and box and its overlap and containment checks, then whole plans from
 * DungeonPlanner.plan built out of six templates saved to RoomStore. For each of twenty seeds a
 * plan must start with the spawn room at the slot's dungeon center and put the boss module at the
 * boss center. It must also keep each connected module inside the slot without overlaps and join
 * its sockets in facing pairs. Removing the only MAIN room without a dungeon then makes a plan
 * with no dungeon fail, while a plan for "other" still finds that dungeon's MAIN room.
 */
package com.synolin.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.synolin.dungeon.gen.DungeonPlan;
import com.synolin.dungeon.gen.DungeonPlanner;
import com.synolin.dungeon.gen.PlacedModule;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.gen.RoomPlacement;
import com.synolin.dungeon.instance.DungeonSlot;
import com.synolin.dungeon.room.RoomMarker;
import com.synolin.dungeon.room.RoomSocket;
import com.synolin.dungeon.room.RoomStore;
import com.synolin.dungeon.room.RoomTemplate;
import com.synolin.dungeon.room.RoomType;
import com.synolin.dungeon.room.SocketDir;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2470;
import net.minecraft.class_2487;

/** The planner's rules: rotation of a placed room, socket attachment, bounds and overlap. */
class DungeonPlannerTest {

    /**
     * Builds a template 4 blocks high with at most one marker, always at local (1, 0, 1); a null
     * role gives no marker at all.
     */
    static RoomTemplate room(String id, RoomType type, String dungeon, int sx, int sz, List<RoomSocket> sockets,
            RoomMarker.Role marker) {
        List<RoomMarker> markers = marker == null ? List.of() : List.of(new RoomMarker(marker, new class_2338(1, 0, 1)));
        return new RoomTemplate(id, type, dungeon, new class_2382(sx, 4, sz), sockets, markers, new class_2487());
    }

    /**
     * Every socket built here sits at local height 1.
     */
    static RoomSocket socket(int x, int z, SocketDir dir) {
        return new RoomSocket(new class_2338(x, 1, z), dir);
    }

    @Test
    void placementRotatesSocketsMarkersAndBox() {
        RoomTemplate r = room("r", RoomType.OBJECTIVE, null, 5, 3, List.of(socket(4, 1, SocketDir.EAST)),
                RoomMarker.Role.CHEST);
        // Worked example: the socket at local (4, 1, 1) lands at (100 - 1, 64 + 1, 100 + 4) = (99,
        // 65, 104), and the marker at (1, 0, 1) at (99, 64, 101).
        RoomPlacement cw = new RoomPlacement(r, new class_2338(100, 64, 100), class_2470.field_11463);
        // Clockwise: local (x, z) goes to (-z, x); an east exit now faces south.
        assertEquals(new class_2338(99, 65, 104), cw.sockets().get(0).pos());
        assertEquals(SocketDir.SOUTH, cw.sockets().get(0).dir());
        assertEquals(new class_2338(99, 64, 101), cw.markers().get(0).pos());
        // The 5x4x3 box covers local x 0..4 and z 0..2; once rotated, x runs from -2 to 0 and z
        // from 0 to 4, giving min (98, 64, 100) and max (100, 67, 104), with y reaching 64 + 4 -
        // 1.
        assertEquals(new class_2338(98, 64, 100), cw.min());
        assertEquals(new class_2338(100, 67, 104), cw.max());

        RoomPlacement touching = new RoomPlacement(r, new class_2338(100, 64, 104), class_2470.field_11467);
        RoomPlacement beside = new RoomPlacement(r, new class_2338(101, 64, 100), class_2470.field_11467);
        // touching is placed at z 104, the last z inside cw's box, so inclusive bounds make them
        // collide; beside starts at x 101, one past cw's max x of 100.
        assertTrue(cw.overlaps(touching), "boxes sharing a plane collide");
        assertFalse(cw.overlaps(beside));
        // within is inclusive as well: the exact bounds pass, while a minimum x of 99 leaves cw's
        // column at x 98 outside.
        assertTrue(cw.within(new class_2338(98, 64, 100), new class_2338(100, 67, 104)));
        assertFalse(cw.within(new class_2338(99, 64, 100), new class_2338(100, 67, 104)));
    }

    @Test
    void planAttachesRoomsSocketToSocketInsideTheSlot() throws Exception {
        List<RoomTemplate> rooms = List.of(
                room("pt_spawn", RoomType.SPAWN, null, 5, 5, List.of(socket(4, 2, SocketDir.EAST)), RoomMarker.Role.SPAWN),
                room("pt_obj", RoomType.OBJECTIVE, null, 5, 5,
                        List.of(socket(0, 2, SocketDir.WEST), socket(2, 4, SocketDir.SOUTH), socket(4, 2, SocketDir.EAST)),
                        RoomMarker.Role.CHEST),
                room("pt_corr", RoomType.CORRIDOR, null, 3, 3,
                        List.of(socket(0, 1, SocketDir.WEST), socket(2, 1, SocketDir.EAST)), null),
                room("pt_main", RoomType.MAIN, null, 5, 5, List.of(socket(2, 0, SocketDir.NORTH)), RoomMarker.Role.BOSS_EXIT),
                room("pt_boss", RoomType.BOSS, null, 7, 7, List.of(), RoomMarker.Role.SPAWN),
                room("pt_main_other", RoomType.MAIN, "other", 5, 5, List.of(socket(2, 0, SocketDir.NORTH)), null));
        // The templates go into the shared RoomStore; the finally block deletes them again so they
        // don't leak into other tests.
        for (RoomTemplate r : rooms) RoomStore.save(r);
        try {
            DungeonSlot slot = new DungeonSlot(1);
            for (long seed = 0; seed < 20; seed++) {
                // EPIQUE rarity with no dungeon name; for every seed in 0..19 the plan must hold
                // four OBJECTIVE modules and one MAIN module.
                DungeonPlan plan = DungeonPlanner.plan(slot, Rarity.EPIQUE, null, seed);
                List<PlacedModule> mods = plan.connectedModules();
                // The first connected module is taken as the spawn room, placed at the dungeon
                // center with rotation field_11467.
                RoomPlacement spawn = mods.get(0).placement();
                assertEquals(slot.dungeonCenter(), spawn.placePos());
                assertEquals(class_2470.field_11467, spawn.rotation());
                assertEquals(spawn.markers().get(0).pos().method_10084(), plan.spawnPos());
                assertEquals(4, mods.stream().filter(m -> m.type() == RoomType.OBJECTIVE).count());
                assertEquals(1, mods.stream().filter(m -> m.type() == RoomType.MAIN).count());
                // pt_main_other belongs to the dungeon "other", so a plan with no dungeon name
                // must pick pt_main.
                assertEquals("pt_main", mods.stream().filter(m -> m.type() == RoomType.MAIN).findFirst().get().placement().room().id());
                assertEquals(slot.bossCenter(), plan.bossModule().placement().placePos());
                List<RoomPlacement.WorldSocket> joined = new ArrayList<>();
                for (int i = 0; i < mods.size(); i++) {
                    RoomPlacement p = mods.get(i).placement();
                    assertTrue(p.within(slot.dungeonMin(), slot.dungeonMax()));
                    for (int j = i + 1; j < mods.size(); j++) assertFalse(p.overlaps(mods.get(j).placement()));
                    // connected() holds indices into the placement's socket list; the matching
                    // world sockets are gathered so pairs can be checked across modules.
                    for (int s : mods.get(i).connected()) joined.add(p.sockets().get(s));
                }
                assertTrue(joined.size() >= 10, "5 rooms attached, 2 sockets each at least");
                // Every connected socket meets another one on the next block, facing back.
                for (RoomPlacement.WorldSocket s : joined) {
                    assertTrue(joined.stream().anyMatch(o -> o.pos().equals(s.pos().method_10093(s.dir().direction()))
                            && o.dir() == s.dir().opposite()), "seed " + seed + " socket " + s);
                }
            }
            // With pt_main gone no MAIN template without a dungeon remains, and pt_main_other
            // alone doesn't satisfy a plan with no dungeon name.
            RoomStore.delete("pt_main");
            DungeonPlanner.PlanException e = assertThrows(DungeonPlanner.PlanException.class,
                    () -> DungeonPlanner.plan(slot, Rarity.COMMUN, null, 1));
            assertEquals("Aucune salle de type MAIN capturée", e.getMessage());
            // Naming the dungeon lets its own MAIN template be chosen.
            assertEquals("pt_main_other", DungeonPlanner.plan(slot, Rarity.COMMUN, "other", 1).connectedModules()
                    .stream().filter(m -> m.type() == RoomType.MAIN).findFirst().get().placement().room().id());
        } finally {
            for (RoomTemplate r : rooms) RoomStore.delete(r.id());
        }
    }
}
