package com.synolin.dungeon.gen;

import com.synolin.SynolinMod;
import com.synolin.dungeon.instance.DungeonSlot;
import com.synolin.dungeon.room.RoomMarker;
import com.synolin.dungeon.room.RoomStore;
import com.synolin.dungeon.room.RoomTemplate;
import com.synolin.dungeon.room.RoomType;
import com.synolin.dungeon.room.SocketDir;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2470;

/**
 * Planificateur de donjon à partir des jointures (sockets) des salles capturées.
 * À partir de la salle SPAWN, il ajoute les salles objectif une à une, puis la
 * salle principale (MAIN); la salle BOSS est placée à part dans sa zone.
 *
 * <p>Algorithme : "frontier expansion" avec refus dur du chevauchement. Une liste
 * de sockets ouverts; on les parcourt dans un ordre aléatoire, et on y attache soit
 * un CORRIDOR suivi de la salle cible, soit directement la salle cible. Si une salle
 * cible ne trouve aucun emplacement valide, la génération entière est relancée avec
 * une autre graine.
 */
public final class DungeonPlanner {

    /** Erreur de génération (salle manquante, aucun emplacement valide…). */
    public static final class PlanException extends RuntimeException {
        public PlanException(String message) { super(message); }
    }

    private final DungeonSlot slot;
    private final Rarity rarity;
    private final String dungeonSlug;
    private final Random random;

    /** Modules déjà placés. */
    private final List<PlacedModule> placed = new ArrayList<>();
    /** Sockets ouverts (frontière d'expansion). */
    private final List<OpenSocket> open = new ArrayList<>();

    private DungeonPlanner(DungeonSlot slot, Rarity rarity, String dungeonSlug, long seed) {
        this.slot = slot;
        this.rarity = rarity;
        this.dungeonSlug = dungeonSlug;
        // All random choices in one attempt come from this single Random, so the same seed and the
        // same room lists produce the same plan.
        this.random = new Random(seed);
    }

    /** Nombre de tentatives de génération, chacune avec la graine décalée de l'index de tentative. */
    private static final int ATTEMPTS = 8;

    /**
     * Génère un plan. Réessaie jusqu'à {@link #ATTEMPTS} fois si le placement
     * échoue, en re-randomisant.
     */
    public static DungeonPlan plan(DungeonSlot slot, Rarity rarity, String dungeonSlug, long seed) {
        PlanException last = null;
        // Attempt n uses seed + n, so seeds seed to seed + 7 are tried. Only PlanException causes
        // a retry. That includes a missing room type, which fails the same way on every attempt.
        // Any other exception escapes at once.
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            try {
                return new DungeonPlanner(slot, rarity, dungeonSlug, seed + attempt).build();
            } catch (PlanException e) {
                last = e;
            }
        }
        // When the loop ends, last is always set, because every iteration either returns or
        // records a failure. The fallback message applies only if ATTEMPTS were zero or less.
        throw last != null ? last : new PlanException("Génération impossible");
    }

    private DungeonPlan build() {
        placed.clear();
        open.clear();

        // 1) Salle spawn au centre de la zone donjon, tous ses sockets sont ouverts.
        RoomTemplate spawnTpl = pickRandom(RoomStore.byTypeForDungeon(RoomType.SPAWN, dungeonSlug));
        if (spawnTpl == null) {
            throw new PlanException("Aucune salle de type SPAWN capturée");
        }
        // The spawn room keeps rotation field_11467. It is the only module whose sockets all start
        // open, through addModule.
        RoomPlacement spawnPl = new RoomPlacement(spawnTpl, slot.dungeonCenter(), class_2470.field_11467);
        if (!spawnPl.within(slot.dungeonMin(), slot.dungeonMax())) {
            throw new PlanException("Salle SPAWN trop grande pour le slot");
        }
        PlacedModule spawnModule = addModule(spawnPl);

        // 2) Chaque salle objectif, raccordée à un socket ouvert.
        for (int i = 0; i < rarity.objectiveRooms(); i++) {
            if (!attachRoomOfType(RoomType.OBJECTIVE)) {
                throw new PlanException("Impossible de placer la salle objectif #" + (i + 1));
            }
        }

        // 3) Obligatoirement une salle principale (MAIN),
        //    raccordée exactement comme les autres salles.
        if (!attachRoomOfType(RoomType.MAIN)) {
            throw new PlanException("Impossible de placer la salle principale");
        }

        // 4) Salle boss, placée seule au centre de la zone boss (non raccordée).
        RoomTemplate bossTpl = pickRandom(RoomStore.byTypeForDungeon(RoomType.BOSS, dungeonSlug));
        if (bossTpl == null) {
            throw new PlanException("Aucune salle de type BOSS capturée");
        }
        RoomPlacement bossPl = new RoomPlacement(bossTpl, slot.bossCenter(), class_2470.field_11467);
        if (!bossPl.within(slot.bossMin(), slot.bossMax())) {
            throw new PlanException("Salle BOSS trop grande pour la zone boss");
        }
        // The boss module is kept out of placed. It is never an obstacle or an anchor, and it is
        // not counted in the logged module count.
        PlacedModule bossModule = new PlacedModule(bossPl);

        class_2338 spawnPos = landingPoint(spawnModule);
        class_2338 bossSpawnPos = landingPoint(bossModule);
        SynolinMod.LOGGER.info("[PokéTopia] Plan de donjon ({}) : {} modules connectés + boss",
            rarity, placed.size());
        return new DungeonPlan(slot, rarity, List.copyOf(placed), bossModule, spawnPos, bossSpawnPos);
    }

    /**
     * Attache une salle du type donné à un socket ouvert (un CORRIDOR
     * optionnel s'intercale). Parcourt les sockets ouverts dans un ordre
     * aléatoire et prend le premier raccord réussi.
     */
    private boolean attachRoomOfType(RoomType type) {
        List<RoomTemplate> rooms = RoomStore.byTypeForDungeon(type, dungeonSlug);
        if (rooms.isEmpty()) {
            throw new PlanException("Aucune salle de type " + type + " capturée");
        }
        List<RoomTemplate> corridors = RoomStore.byTypeForDungeon(RoomType.CORRIDOR, dungeonSlug);

        // Copie instantanée de la frontière, parcourue dans un ordre aléatoire.
        List<OpenSocket> anchors = new ArrayList<>(open);
        // Shuffling a copy leaves the order of open untouched. The commit then removes the chosen
        // anchor from open itself.
        Collections.shuffle(anchors, random);

        // For each anchor, the corridor route is tried before the direct one. A direct attachment
        // is used only when no corridor exit can carry the room.
        for (OpenSocket anchor : anchors) {
            // Option avec corridor : le corridor quitte le socket ancre, puis la salle.
            if (!corridors.isEmpty()) {
                Attach corr = tryAttach(anchor.pos(), anchor.dir(), corridors, slot.dungeonMin(), slot.dungeonMax(), placedPlacements());
                if (corr != null) {
                    List<Integer> exits = otherSockets(corr.placement(), corr.socketIndex());
                    Collections.shuffle(exits, random);
                    for (int exit : exits) {
                        RoomPlacement.WorldSocket e = corr.placement().sockets().get(exit);
                        // The corridor is not committed yet, so it is added to the obstacles by
                        // hand. Without it, the room could be placed inside the corridor.
                        List<RoomPlacement> obstacles = placedPlacements();
                        obstacles.add(corr.placement());
                        Attach room = tryAttach(e.pos(), e.dir(), rooms, slot.dungeonMin(), slot.dungeonMax(), obstacles);
                        if (room != null) {
                            commitCorridorAndRoom(anchor, corr, exit, room);
                            return true;
                        }
                    }
                }
            }
            // Option directe : la salle se colle au socket ancre.
            Attach direct = tryAttach(anchor.pos(), anchor.dir(), rooms, slot.dungeonMin(), slot.dungeonMax(), placedPlacements());
            if (direct != null) {
                commitDirect(anchor, direct);
                return true;
            }
        }
        return false;
    }

    // --- Placement ---------------------------------------------------------

    /**
     * Cherche une (candidat, socketIndex, rotation) telle que l'un des sockets du
     * candidat, amené par la rotation, pointe face à {@code anchorDir} et se
     * positionne juste derrière {@code anchorPos}, ET que le candidat tienne dans
     * {@code [boundMin, boundMax]} et ne chevauche aucun obstacle. Les candidats
     * sont parcourus dans un ordre aléatoire; le premier raccord valide est retenu.
     */
    private Attach tryAttach(class_2338 anchorPos, SocketDir anchorDir,
                             List<RoomTemplate> candidates, class_2338 boundMin, class_2338 boundMax,
                             List<RoomPlacement> obstacles) {
        // The candidate socket must face back toward the anchor. It must also sit on the block one
        // step out from the anchor, along the anchor's direction.
        class_2350 need = anchorDir.direction().method_10153();
        class_2338 target = anchorPos.method_10093(anchorDir.direction());

        List<RoomTemplate> shuffled = new ArrayList<>(candidates);
        Collections.shuffle(shuffled, random);
        for (RoomTemplate tpl : shuffled) {
            // Templates are shuffled, but rotations follow RotationUtil.ALL order and sockets
            // follow index order. Earlier rotations and lower socket indexes win whenever several
            // fit.
            for (class_2470 rot : RotationUtil.ALL) {
                for (int j = 0; j < tpl.sockets().size(); j++) {
                    class_2350 jDir = RotationUtil.rotate(tpl.sockets().get(j).dir().direction(), rot);
                    if (jDir != need) continue;
                    class_2338 local = tpl.sockets().get(j).localPos().method_10070(rot);
                    // placePos is chosen so that toWorld maps socket j exactly onto target. For
                    // example, target (10,64,20) with rotated local (2,0,-3) gives placePos
                    // (8,64,23).
                    class_2338 placePos = target.method_10059(local);
                    RoomPlacement candidate = new RoomPlacement(tpl, placePos, rot);
                    if (candidate.within(boundMin, boundMax) && !collides(candidate, obstacles)) {
                        return new Attach(candidate, j);
                    }
                }
            }
        }
        return null;
    }

    private void commitDirect(OpenSocket anchor, Attach room) {
        // The anchor is marked connected and leaves the frontier. The new room's entry socket is
        // never opened, so no later room can attach to it.
        anchor.owner().connect(anchor.index());
        open.remove(anchor);

        PlacedModule rm = addModuleNoOpen(room.placement());
        rm.connect(room.socketIndex());
        addOpenSocketsExcept(rm, room.socketIndex());
    }

    private void commitCorridorAndRoom(OpenSocket anchor, Attach corr, int exitIndex, Attach room) {
        anchor.owner().connect(anchor.index());
        open.remove(anchor);

        PlacedModule cm = addModuleNoOpen(corr.placement());
        cm.connect(corr.socketIndex());
        // Both the entry and the chosen exit are closed. The corridor's remaining sockets join the
        // frontier for later rooms.
        cm.connect(exitIndex);
        addOpenSocketsExcept(cm, corr.socketIndex(), exitIndex);

        PlacedModule rm = addModuleNoOpen(room.placement());
        rm.connect(room.socketIndex());
        addOpenSocketsExcept(rm, room.socketIndex());
    }

    private PlacedModule addModule(RoomPlacement placement) {
        PlacedModule m = addModuleNoOpen(placement);
        for (int i = 0; i < placement.sockets().size(); i++) open.add(new OpenSocket(m, i));
        return m;
    }

    private PlacedModule addModuleNoOpen(RoomPlacement placement) {
        PlacedModule m = new PlacedModule(placement);
        placed.add(m);
        return m;
    }

    private void addOpenSocketsExcept(PlacedModule m, int... exclude) {
        for (int i = 0; i < m.placement().sockets().size(); i++) {
            boolean skip = false;
            for (int e : exclude) if (e == i) { skip = true; break; }
            if (!skip) open.add(new OpenSocket(m, i));
        }
    }

    // --- Collision ---------------------------------------------------------

    private List<RoomPlacement> placedPlacements() {
        List<RoomPlacement> list = new ArrayList<>(placed.size());
        for (PlacedModule m : placed) list.add(m.placement());
        return list;
    }

    /** Rejet dur : la bbox candidate (murs inclus) chevauche-t-elle un obstacle ? */
    private static boolean collides(RoomPlacement candidate, List<RoomPlacement> obstacles) {
        for (RoomPlacement o : obstacles) {
            if (candidate.overlaps(o)) return true;
        }
        return false;
    }

    private static List<Integer> otherSockets(RoomPlacement placement, int used) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < placement.sockets().size(); i++) if (i != used) out.add(i);
        return out;
    }

    /** Point d'atterrissage (pieds) d'un module : au-dessus de son marqueur SPAWN, sinon de son coin min. */
    private class_2338 landingPoint(PlacedModule module) {
        for (RoomPlacement.WorldMarker m : module.placement().markers()) {
            if (m.role() == RoomMarker.Role.SPAWN) return m.pos().method_10084();
        }
        return module.placement().min().method_10084();
    }

    private <T> T pickRandom(List<T> list) {
        if (list.isEmpty()) return null;
        // Returns null for an empty list. build turns that into a PlanException.
        return list.get(random.nextInt(list.size()));
    }

    // --- Types internes ----------------------------------------------------

    /** Socket encore ouvert d'un module placé. */
    private record OpenSocket(PlacedModule owner, int index) {
        class_2338 pos() { return owner.placement().sockets().get(index).pos(); }
        SocketDir dir() { return owner.placement().sockets().get(index).dir(); }
    }

    /** Résultat d'un raccord : la salle candidate et l'index de son socket d'entrée. */
    private record Attach(RoomPlacement placement, int socketIndex) {}
}
