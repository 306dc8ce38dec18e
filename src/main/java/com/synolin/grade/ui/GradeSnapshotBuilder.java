/*
 * Produces the JSON string the grade menu receives for one player. It asks the service for the
 * current and next grade, then walks the configured grades in order and gives each one a status,
 * its advantages, a live evaluation of each requirement, and a canRankUp flag. Gson serializes the
 * nested LinkedHashMaps and lists, so JSON key order follows insertion order.
 */
package com.synolin.grade.ui;

import com.google.gson.Gson;
import com.synolin.grade.GradeModule;
import com.synolin.grade.config.GradeDef;
import com.synolin.grade.config.RequirementProgress;
import com.synolin.grade.service.GradeService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_3222;

/**
 * Construit le snapshot JSON envoy\u00e9 au menu : grades, statut (unlocked/
 * current/next/locked), avantages et \u00e9valuations live des pr\u00e9requis.
 */
public final class GradeSnapshotBuilder {

    /**
     * Gson instances are thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private GradeSnapshotBuilder() {}

    public static String build(class_3222 player) {
        GradeService service = GradeModule.service();
        // This is the effective grade, the higher of the stored grade and any grade granted by
        // permission.
        String currentId = service.currentGradeId(player);
        GradeDef current = GradeModule.config().grades().get(currentId);
        Optional<GradeDef> next = service.nextGrade(player);
        // This is null when the player holds the top grade, so no grade receives the "next"
        // status.
        String nextId = next.map(GradeDef::id).orElse(null);
        // If the current id is not in the config, MIN_VALUE makes no grade count as below it, so
        // none is marked unlocked.
        int currentOrder = current == null ? Integer.MIN_VALUE : current.order();

        Map<String, Object> root = new LinkedHashMap<>();
        root.put("player", Map.of("name", player.method_7334().getName()));
        root.put("currentGrade", currentId);
        root.put("currencyName", GradeModule.config().settings().currencyName());

        List<Object> grades = new ArrayList<>();
        for (GradeDef g : GradeModule.config().grades().ordered()) {
            String status;
            // Checks run in priority order: current, then next, then lower order means unlocked,
            // and everything else is locked. With orders 1 to 4, current at 2 and next at 3, this
            // gives unlocked, current, next, locked.
            if (g.id().equals(currentId)) status = "current";
            else if (g.id().equals(nextId)) status = "next";
            else if (g.order() < currentOrder) status = "unlocked";
            else status = "locked";

            // Seul le grade suivant peut \u00eatre atteint par rankup.
            boolean isNext = g.id().equals(nextId);

            List<Object> reqs = new ArrayList<>();
            // Requirements are evaluated for every grade, not only the next one, so locked grades
            // also show progress.
            for (RequirementProgress p : service.evaluate(player, g)) {
                Map<String, Object> rm = new LinkedHashMap<>();
                rm.put("type", p.type());
                rm.put("label", p.label());
                rm.put("icon", p.icon());
                rm.put("current", p.current());
                rm.put("required", p.required());
                rm.put("met", p.met());
                reqs.add(rm);
            }

            Map<String, Object> gm = new LinkedHashMap<>();
            gm.put("id", g.id());
            gm.put("name", g.displayName());
            gm.put("order", g.order());
            gm.put("icon", g.icon());
            gm.put("status", status);
            gm.put("advantages", g.advantages());
            gm.put("requirements", reqs);
            // Only the next grade can be true, and only when all its requirements pass now; rankUp
            // checks them again before debiting.
            gm.put("canRankUp", isNext && service.allMet(player, g));
            grades.add(gm);
        }
        root.put("grades", grades);

        return GSON.toJson(root);
    }
}
