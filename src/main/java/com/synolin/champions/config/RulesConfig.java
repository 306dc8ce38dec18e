package com.synolin.champions.config;

import java.util.Map;

/**
 * Bloc {@code rules} : ruleset {@code global} plus overrides {@code per-type} par id de type.
 *
 * <p>{@link #effective(String)} combine {@code global} et le bloc {@code per-type}
 * correspondant ; le plus strict des deux l'emporte.
 */
public record RulesConfig(TypeRuleset global, Map<String, TypeRuleset> perType) {

    /** Résout les règles effectives pour un type précis. */
    public TypeRuleset effective(String typeId) {
        // perType keys are lowercase, so typeId must be lowercase to match; an unknown type gets
        // the global rules alone.
        return global.stricterWith(perType.get(typeId));
    }
}
