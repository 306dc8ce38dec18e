package com.synolin.dungeon.instance;

import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.gen.DungeonPlan;
import com.synolin.dungeon.gen.PlacedModule;
import com.synolin.dungeon.objective.DungeonObjective;
import com.synolin.dungeon.objective.ObjectiveType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3213;
import net.minecraft.class_3341;

/**
 * Donjon vivant : son plan (modules posés) + ses objectifs + sa progression.
 * Suit l’ouverture des coffres, les mobs annexes et le boss.
 */
public final class DungeonInstance {

    // ---------- État global ----------
    public enum State { BUILDING, READY, CLEARING }

    private final DungeonSlot slot;
    private final DungeonPlan plan;
    private State state = State.BUILDING;

    // ---------- Objectifs ----------
    private final List<DungeonObjective> objectives = new ArrayList<>();

    // ---------- Coffres ----------
    private final Set<class_2338> allChests = new HashSet<>();
    private final Set<class_2338> openedChests = new HashSet<>();

    // ---------- Pokémon ----------
    private final List<class_2338> pokemonSpawns = new ArrayList<>();

    // ---------- Mobs annexes (hors boss) ----------
    private final Set<UUID> aliveMobs = new HashSet<>();

    // ---------- Boss ----------
    private boolean bossUnlockedNotified = false;

    // ---------- Issues (portes) ----------
    private final List<class_2338> bossExits = new ArrayList<>();
    private final List<class_2338> endExits = new ArrayList<>();

    // ---------- Combat boss ----------
    private boolean bossStarted = false;
    private boolean bossSeenAlive = false;
    private boolean bossDefeated = false;
    private boolean usesRaid = false;
    private UUID bossMobId = null;
    private class_3213 bossBar = null;

    // ---------- Temps ----------
    private DungeonRunConfig runConfig;
    private int timeLimitSeconds = 0;
    private int ageSeconds = 0;
    private int emptySeconds = 0;

    public DungeonInstance(DungeonSlot slot, DungeonPlan plan) {
        this.slot = slot;
        this.plan = plan;
    }

    // ---------- Accesseurs simples ----------
    public DungeonSlot slot() { return slot; }
    public DungeonPlan plan() { return plan; }

    public State state() { return state; }
    public void setState(State state) { this.state = state; }

    public class_2338 spawnPos() { return plan.spawnPos(); }

    // ---------- Coffres ----------
    /** Enregistre les positions de coffres du donjon. */
    public void addChests(List<class_2338> chests) {
        // Positions pass through method_10062 both here and in openChest, so the keys stored and
        // the keys looked up take the same form.
        for (class_2338 p : chests) allChests.add(p.method_10062());
    }

    public int chestCount() { return allChests.size(); }

    // ---------- Objectifs ----------
    public List<DungeonObjective> objectives() { return Collections.unmodifiableList(objectives); }

    /**
     * This replaces the list's contents and keeps the same list object, so the unmodifiable view
     * from objectives() reflects the change.
     */
    public void setObjectives(List<DungeonObjective> objs) {
        objectives.clear();
        objectives.addAll(objs);
    }

    /** Vrai si TOUS les objectifs sont remplis. */
    public boolean allObjectivesComplete() {
        // This is false when there are no objectives, so a dungeon with none set is never counted
        // as complete.
        return !objectives.isEmpty() && objectives.stream().allMatch(DungeonObjective::done);
    }

    /**
     * Marque un coffre comme ouvert. Renvoie true s’il venait d’être ouvert pour la
     * première fois (et qu’il fait partie du plan), false sinon.
     */
    public boolean openChest(class_2338 pos) {
        class_2338 p = pos.method_10062();
        // The membership test runs first, so positions outside the plan never enter openedChests.
        // add() returns false on a repeat opening, so a chest counts only once.
        if (allChests.contains(p) && openedChests.add(p)) {
            // Met à jour l’objectif Secrets s’il existe
            for (DungeonObjective o : objectives) {
                // Only the first SECRETS objective is advanced; any later one is left unchanged.
                if (o.type() == ObjectiveType.SECRETS) {
                    o.increment(1);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    // ---------- Pokémon ----------
    /** Enregistre les points de spawn Pokémon du donjon. */
    public void addPokemonSpawns(List<class_2338> spawns) {
        for (class_2338 p : spawns) pokemonSpawns.add(p.method_10062());
    }

    public List<class_2338> pokemonSpawns() { return Collections.unmodifiableList(pokemonSpawns); }

    public int pokemonCount() { return pokemonSpawns.size(); }

    // ---------- Mobs annexes ----------
    /** Enregistre un mob vivant du donjon. */
    public void registerMob(UUID id) { aliveMobs.add(id); }

    /**
     * This returns a copy, so callers can loop over it while defeatMob removes entries.
     */
    public Set<UUID> aliveMobs() { return new HashSet<>(aliveMobs); }

    /** Retire un mob vaincu. Renvoie true s’il appartenait à ce donjon. */
    public boolean defeatMob(UUID id) {
        // Unknown or already removed ids return false here, so KILL is advanced once per
        // registered mob.
        if (!aliveMobs.remove(id)) return false;
        // Met à jour l’objectif d’élimination s’il existe
        for (DungeonObjective o : objectives) {
            if (o.type() == ObjectiveType.KILL) {
                o.increment(1);
                break;
            }
        }
        return true;
    }

    // ---------- Boss ----------
    public boolean bossUnlockedNotified() { return bossUnlockedNotified; }

    public void markBossUnlocked() { this.bossUnlockedNotified = true; }

    // ---------- Issues ----------
    public void addBossExits(List<class_2338> ps) {
        for (class_2338 p : ps) bossExits.add(p.method_10062());
    }

    public void addEndExits(List<class_2338> ps) {
        for (class_2338 p : ps) endExits.add(p.method_10062());
    }

    public List<class_2338> bossExits() { return Collections.unmodifiableList(bossExits); }
    public List<class_2338> endExits() { return Collections.unmodifiableList(endExits); }

    public class_2338 bossSpawnPos() { return plan.bossSpawnPos(); }

    public boolean bossStarted() { return bossStarted; }
    public void markBossStarted() { this.bossStarted = true; }

    public boolean bossSeenAlive() { return bossSeenAlive; }
    public void markBossSeenAlive() { this.bossSeenAlive = true; }

    public boolean usesRaid() { return usesRaid; }
    public void setUsesRaid(boolean v) { this.usesRaid = v; }

    public boolean bossDefeated() { return bossDefeated; }
    public void markBossDefeated() { this.bossDefeated = true; }

    public UUID bossMobId() { return bossMobId; }
    public void setBossMobId(UUID id) { this.bossMobId = id; }

    public class_3213 bossBar() { return bossBar; }
    public void setBossBar(class_3213 bar) { this.bossBar = bar; }

    /** Retire sa barre de PV vanilla de l’écran des joueurs. */
    public void clearBossBar() {
        // Setting the field to null makes a second call do nothing and lets a new bar be set
        // afterwards.
        if (bossBar != null) {
            bossBar.method_14091(false);
            bossBar.method_14094();
            bossBar = null;
        }
    }

    // ---------- Configuration de la run ----------
    public DungeonRunConfig runConfig() { return runConfig; }
    public void setRunConfig(DungeonRunConfig c) { this.runConfig = c; }

    // ---------- Temps ----------
    public int timeLimitSeconds() { return timeLimitSeconds; }
    /**
     * A negative value is clamped to 0.
     */
    public void setTimeLimitSeconds(int s) { this.timeLimitSeconds = Math.max(0, s); }
    public int ageSeconds() { return ageSeconds; }
    public int emptySeconds() { return emptySeconds; }

    /** Avance l’horloge d’une seconde ; remet à zéro le compteur d’inactivité si quelqu’un est dedans. */
    public void tickSecond(boolean hasPlayers) {
        ageSeconds++;
        // This counts consecutive empty seconds. For example, 3 empty seconds give 3, and one
        // second with players resets it to 0.
        emptySeconds = hasPlayers ? 0 : emptySeconds + 1;
    }

    /** Boîtes des modules posés (monde réel). */
    public List<class_3341> moduleBoxes() {
        // A new list is built on each call from each placement's min and max corners.
        List<class_3341> boxes = new ArrayList<>();
        for (PlacedModule m : plan.allModules()) {
            class_2338 min = m.placement().min();
            class_2338 max = m.placement().max();
            boxes.add(new class_3341(min.method_10263(), min.method_10264(), min.method_10260(),
                    max.method_10263(), max.method_10264(), max.method_10260()));
        }
        return boxes;
    }
}
