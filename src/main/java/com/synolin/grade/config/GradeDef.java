package com.synolin.grade.config;

import java.util.List;

/**
 * Définition d'un grade et de ses prérequis (YAML).
 *
 * <p>Un grade sans {@code previous_grade} est un grade de départ.
 */
public record GradeDef(
    String id,
    String displayName,
    int order,
    String icon,
    String previousGrade,
    String permission,
    List<Requirement> requirements,
    List<String> advantages,
    List<String> rankupCommands) {

    /** Vrai si c'est un grade de départ (aucun précédent). */
    public boolean isStart() {
        // An empty or all-blank previous grade counts as missing, so such a grade is a start
        // grade.
        return previousGrade == null || previousGrade.isBlank();
    }

    /** Vrai si le grade a une permission associée. */
    public boolean hasPermission() {
        return permission != null && !permission.isBlank();
    }
}
