package com.synolin.grade.config;

import net.minecraft.class_3222;

/**
 * Un pré-requis à remplir pour passer au grade suivant.
 *
 * <p>L'instance est immuable ; pour évaluer la progression on passe le
 * joueur concerné à {@link #evaluate}.
 */
public interface Requirement {

    /** Snapshot de progression pour la GUI. */
    RequirementProgress evaluate(class_3222 player);

    /** Vrai si ce pré-requis est rempli pour ce joueur. Par défaut, dérivé de {@link #evaluate}. */
    default boolean met(class_3222 player) {
        // Implementations with a costly or lossy evaluate can override this, as MoneyRequirement
        // does.
        return evaluate(player).met();
    }

    /**
     * Actions de passage de grade après validation (ex: débiter le solde
     * d'un {@code type: money}). No-op par défaut ; appelé uniquement au
     * moment du rankup effectif, jamais par la GUI de progression.
     */
    default void consume(class_3222 player) {}
}
