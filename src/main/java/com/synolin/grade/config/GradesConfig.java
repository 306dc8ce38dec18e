/*
 * Sorts grade definitions by their order value, indexes them by id, and resolves the start grade
 * and each grade's successor through previous-grade links. Both views are immutable copies built
 * once in the constructor.
 */
package com.synolin.grade.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Liste ordonnée des grades ({@link GradeDef}), avec l'index chaînant
 * {@code previous_grade → next}.
 */
public final class GradesConfig {

    private final Map<String, GradeDef> byId;
    private final List<GradeDef> ordered;
    private final String startGradeId;

    public GradesConfig(List<GradeDef> grades) {
        // List.sort is stable, so grades with equal order keep their input order.
        List<GradeDef> sorted = new ArrayList<>(grades);
        sorted.sort(Comparator.comparingInt(GradeDef::order));
        this.ordered = List.copyOf(sorted);
        Map<String, GradeDef> map = new LinkedHashMap<>();
        // With duplicate ids, the later grade in sorted order wins in the map while both remain in
        // ordered. A null id makes Map.copyOf throw.
        for (GradeDef g : sorted) map.put(g.id(), g);
        this.byId = Map.copyOf(map);
        // Picks the lowest-order start grade. If no grade is a start, it falls back to the
        // lowest-order grade, and an empty list gives null.
        this.startGradeId = sorted.stream()
            .filter(GradeDef::isStart)
            .map(GradeDef::id)
            .findFirst()
            .orElseGet(() -> sorted.isEmpty() ? null : sorted.get(0).id());
    }

    public List<GradeDef> ordered() {
        return ordered;
    }

    public boolean isEmpty() {
        return ordered.isEmpty();
    }

    public GradeDef get(String id) {
        return id == null ? null : byId.get(id);
    }

    public boolean contains(String id) {
        return id != null && byId.containsKey(id);
    }

    /** Identifiant du grade de départ, ou {@code null} si la liste est vide. */
    public String startGradeId() {
        return startGradeId;
    }

    public GradeDef startGrade() {
        return get(startGradeId);
    }

    /** Grade suivant (celui dont {@code previous_grade} vaut {@code currentId}). */
    public Optional<GradeDef> next(String currentId) {
        if (currentId == null) return Optional.empty();
        // Returns the first match in order, so if two grades name the same predecessor, the lower
        // order wins.
        return ordered.stream()
            .filter(g -> currentId.equals(g.previousGrade()))
            .findFirst();
    }
}
