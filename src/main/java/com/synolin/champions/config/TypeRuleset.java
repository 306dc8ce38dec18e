package com.synolin.champions.config;

import com.synolin.champions.data.Ban;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Un ruleset (global ou per-type).
 *
 * @param allowLegendary   autorise les légendaires.
 * @param allowMythical    autorise les fabuleux.
 * @param allowUltraBeast  autorise les Ultra-Chimères.
 * @param bannedSpecies    ids d'espèces en minuscules.
 * @param bannedForms      paires {@link Ban} (espèce + forme).
 * @param bannedHeldItems  ids d'objets tenus en minuscules.
 * @param bannedMoves      ids de capacités en minuscules.
 * @param clauses          drapeaux de clauses.
 */
public record TypeRuleset(
        boolean allowLegendary,
        boolean allowMythical,
        boolean allowUltraBeast,
        Set<String> bannedSpecies,
        List<Ban> bannedForms,
        Set<String> bannedHeldItems,
        Set<String> bannedMoves,
        Clauses clauses) {

    /** Ruleset vide (tout autorisé). */
    public static TypeRuleset empty() {
        // All allowed and nothing banned, so empty().stricterWith(x) yields rules equal to x.
        return new TypeRuleset(true, true, true,
                Set.of(), List.of(), Set.of(), Set.of(), new Clauses(false, false, false, false));
    }

    /** Combinaison stricte : bans réunis, autorisations combinées en ET, clauses cumulées. */
    public TypeRuleset stricterWith(TypeRuleset other) {
        // A type with no per-type block keeps this ruleset unchanged.
        if (other == null) return this;
        Set<String> species = new LinkedHashSet<>(bannedSpecies);
        species.addAll(other.bannedSpecies);
        // Forms are a list, so a ban present in both rulesets appears twice; the sets below
        // deduplicate.
        List<Ban> forms = new ArrayList<>(bannedForms);
        forms.addAll(other.bannedForms);
        Set<String> items = new LinkedHashSet<>(bannedHeldItems);
        items.addAll(other.bannedHeldItems);
        Set<String> moves = new LinkedHashSet<>(bannedMoves);
        moves.addAll(other.bannedMoves);
        // Allow flags combine with AND: legendaries are allowed only if both rulesets allow them.
        return new TypeRuleset(
                allowLegendary && other.allowLegendary,
                allowMythical && other.allowMythical,
                allowUltraBeast && other.allowUltraBeast,
                species, forms, items, moves,
                clauses.stricterWith(other.clauses));
    }
}
