package com.synolin.jobs.config;

import java.util.List;

/**
 * Définition d'une quête (commune à tous les joueurs).
 *
 * @param id          identifiant de la quête
 * @param job         identifiant du métier qui la propose
 * @param display     nom affiché
 * @param description lignes de description brutes
 * @param action      clé d'action xp contre laquelle elle s'incrémente
 * @param objective   nombre d'occurrences à atteindre
 * @param jobXp       xp de métier accordé à la complétion
 * @param globalXp    xp global accordé à la complétion
 * @param commands    commandes brutes exécutées à la complétion
 */
public record QuestDefinition(
        String id,
        String job,
        String display,
        List<String> description,
        String action,
        int objective,
        int jobXp,
        int globalXp,
        List<String> commands
) {
    /**
     * Null lists become empty. List.copyOf gives an unmodifiable copy and throws on null elements,
     * which asStringList never produces.
     */
    public QuestDefinition {
        description = description == null ? List.of() : List.copyOf(description);
        commands = commands == null ? List.of() : List.copyOf(commands);
    }
}
