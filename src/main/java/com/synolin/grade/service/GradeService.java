package com.synolin.grade.service;

import com.synolin.SynolinMod;
import com.synolin.grade.config.GradeConfig;
import com.synolin.grade.config.GradeDef;
import com.synolin.grade.config.GradesConfig;
import com.synolin.grade.config.Requirement;
import com.synolin.grade.config.RequirementProgress;
import com.synolin.grade.data.GradeDataStore;
import com.synolin.grade.data.PlayerGradeData;
import com.synolin.util.PermHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Logique de grade : calcul du grade courant joueur, \u00e9valuation des pr\u00e9requis,
 * promotion et attribution directe d'un grade.
 */
public final class GradeService {

    /**
     * GradeUi.rankUp maps each value to a message key. ALREADY_MAX and NO_GRADES share
     * "rankup_max".
     */
    public enum RankUpResult {
        SUCCESS,
        REQUIREMENTS_NOT_MET,
        ALREADY_MAX,
        BUSY,
        NO_GRADES
    }

    private final Supplier<GradeConfig> config;
    private final GradeDataStore store;

    /** Joueurs dont un rankup est en cours (anti double-clic / anti double-debit). */
    private final Set<UUID> ranking = ConcurrentHashMap.newKeySet();

    public GradeService(Supplier<GradeConfig> config, GradeDataStore store) {
        this.config = config;
        this.store = store;
    }

    // ---------------------------------------------------------------- lectures

    /**
     * Grade effectif = le PLUS HAUT entre le grade enregistr\u00e9 en base
     * et celui donn\u00e9 par permission.
     */
    public String currentGradeId(class_3222 player) {
        GradesConfig grades = config.get().grades();

        String stored = data(player).currentGrade();
        // A stored id that is missing or unknown, for example a grade removed from config, falls
        // back to the start grade.
        GradeDef storedDef = stored != null && grades.contains(stored)
                ? grades.get(stored) : grades.startGrade();
        // MIN_VALUE when even the start grade is missing, so any permission grade can win.
        int bestOrder = storedDef == null ? Integer.MIN_VALUE : storedDef.order();
        String bestId = storedDef == null ? grades.startGradeId() : storedDef.id();

        for (GradeDef g : grades.ordered()) {
            // Works in any iteration order: bestOrder only grows, so the highest granted order
            // wins. A permission never lowers the stored grade.
            if (!g.hasPermission() || g.order() <= bestOrder) continue;
            // Permission grades are never written to the store. The effective grade is recomputed
            // on every call.
            if (PermHelper.has(player.method_5671(), g.permission())) {
                bestOrder = g.order();
                bestId = g.id();
            }
        }
        return bestId;
    }

    public GradeDef currentGrade(class_3222 player) {
        return config.get().grades().get(currentGradeId(player));
    }

    public Optional<GradeDef> nextGrade(class_3222 player) {
        return config.get().grades().next(currentGradeId(player));
    }

    /** \u00c9value tous les pr\u00e9requis du grade cible pour ce joueur. */
    public List<RequirementProgress> evaluate(class_3222 player, GradeDef target) {
        List<RequirementProgress> out = new ArrayList<>();
        // A null target, meaning there is no next grade, gives an empty list.
        if (target == null) return out;
        for (Requirement r : target.requirements()) {
            out.add(r.evaluate(player));
        }
        return out;
    }

    public boolean allMet(class_3222 player, GradeDef target) {
        if (target == null) return false;
        for (Requirement r : target.requirements()) {
            // Stops at the first unmet requirement, unlike evaluate, which checks them all.
            if (!r.met(player)) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- rankup

    /**
     * Tente de faire passer le joueur au grade suivant :
     * 1) verrou anti double-clic ; 2) v\u00e9rification finale des pr\u00e9requis ;
     * 3) d\u00e9bit des exigences ; 4) sauvegarde YAML du nouveau grade ;
     * 5) ex\u00e9cution des commandes ; le verrou est rel\u00e2ch\u00e9 dans tous les cas.
     */
    public RankUpResult rankUp(class_3222 player) {
        UUID uuid = player.method_5667();
        GradesConfig grades = config.get().grades();
        // Checked before taking the lock, so an empty config never touches ranking.
        if (grades.isEmpty()) return RankUpResult.NO_GRADES;

        // add is atomic on the concurrent key set. A second call for the same uuid while one is
        // running gets BUSY and debits nothing. Every return below goes through finally, so the
        // lock is always released.
        if (!ranking.add(uuid)) return RankUpResult.BUSY; // d\u00e9j\u00e0 en cours

        try {
            Optional<GradeDef> nextOpt = nextGrade(player);
            if (nextOpt.isEmpty()) return RankUpResult.ALREADY_MAX;
            GradeDef next = nextOpt.get();

            // V\u00e9rification finale juste avant le d\u00e9bit (les ressources ont
            // pu bouger entre l'ouverture du menu et le clic).
            if (!allMet(player, next)) return RankUpResult.REQUIREMENTS_NOT_MET;

            // D\u00e9bit des exigences.
            for (Requirement r : next.requirements()) {
                // Runs only after allMet passed for every requirement. An exception here leaves
                // rankUp before the new grade is saved.
                r.consume(player);
            }

            // Sauvegarde du nouveau grade.
            PlayerGradeData data = data(player);
            // Stores the next grade's id even when the current grade came only from a permission.
            data.setCurrentGrade(next.id());
            // Saved before the commands run, so a failing command cannot undo the promotion.
            store.save(data);

            runCommands(player, next);

            if (config.get().settings().logRankups()) {
                SynolinMod.LOGGER.info("[Pok\u00e9Topia][Grade] {} -> grade '{}'",
                        player.method_7334().getName(), next.id());
            }
            return RankUpResult.SUCCESS;
        } finally {
            ranking.remove(uuid);
        }
    }

    /** Fixe directement un grade. */
    public boolean setGrade(class_3222 player, String gradeId) {
        // Unknown ids are rejected. Any known id is accepted, lower grades included, without
        // checking requirements or running commands.
        if (!config.get().grades().contains(gradeId)) return false;
        PlayerGradeData data = data(player);
        data.setCurrentGrade(gradeId);
        store.save(data);
        return true;
    }

    // ---------------------------------------------------------------- internes

    /** Ex\u00e9cute les commandes de rankup du grade. */
    private void runCommands(class_3222 player, GradeDef grade) {
        MinecraftServer server = player.method_5682();
        // Without a server no command runs, but the grade has already been saved.
        if (server == null) return;
        String name = player.method_7334().getName();
        for (String raw : grade.rankupCommands()) {
            String cmd = raw
                    .replace("%player%", name)
                    .replace("%grade%", grade.displayName());
            // Each command is caught on its own, so one failure does not skip the rest.
            try {
                server.method_3734().method_44252(
                        server.method_3739(), cmd);
            } catch (Exception e) {
                SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Commande '{}' \u00e9chou\u00e9e pour {} : {}",
                        cmd, name, e.getMessage());
            }
        }
    }

    private PlayerGradeData data(class_3222 player) {
        // The name only seeds a new entry; see GradeDataStore.get.
        return store.get(player.method_5667(), player.method_7334().getName());
    }

    /** Construit les placeholders pour les messages de rankup. */
    public Map<String, String> rankupPlaceholders(class_3222 player, GradeDef grade) {
        return Map.of(
                "player", player.method_7334().getName(),
                "grade", grade.displayName());
    }
}
