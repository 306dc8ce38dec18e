/*
 * Checks every non-null Pokémon in a player's Cobblemon party against the four's required type, a
 * ruleset and an optional personal champion ban, adding one labelled problem string per failed
 * check. TypeResolver supplies the lowercase species, form, type, held-item and move ids used in
 * the checks. Held items alone are matched loosely through matchesAny and normalize. A failed
 * party lookup or a party with no Pokémon yields a single-reason failure; otherwise the team is
 * valid only when no problem was recorded.
 */
package com.synolin.champions.rules;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.synolin.champions.config.TypeRuleset;
import com.synolin.champions.data.Ban;
import com.synolin.champions.team.TeamValidation;
import com.synolin.champions.team.TypeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_3222;

/** Validation d'une équipe de four. */
public final class RuleEngine {

    private RuleEngine() {}

    public static TeamValidation validate(class_3222 player, String fourType,
                                          TypeRuleset ruleset, Ban personalBan) {
        PlayerPartyStore store;
        // If getParty throws a RuntimeException, it becomes a failed validation instead of
        // reaching the caller.
        try {
            store = Cobblemon.INSTANCE.getStorage().getParty(player);
        } catch (RuntimeException e) {
            return TeamValidation.fail(List.of("équipe introuvable"));
        }

        List<String> problems = new ArrayList<>();
        // Counts non-null slots so an empty party can be told apart from a valid one, since
        // problems stays empty in both cases.
        int count = 0;

        for (Pokemon p : store) {
            if (p == null) continue;
            count++;

            String species = TypeResolver.speciesId(p);
            String form = TypeResolver.formName(p);
            String name = p.getSpecies().getName();

            // Condition principale du four.
            if (!TypeResolver.hasType(p, fourType)) {
                problems.add(name + " (mauvais type)");
            }

            // Bans d'espèce.
            if (ruleset.bannedSpecies().contains(species)) {
                problems.add(name + " (espèce bannie)");
            }

            // Bans de forme propre au ruleset.
            boolean formBanned = false;
            for (Ban ban : ruleset.bannedForms()) {
                // Any one matching form ban is enough, and the break keeps several matching bans
                // from adding duplicate entries.
                if (ban.matches(species, form)) { formBanned = true; break; }
            }
            if (formBanned) problems.add(name + " (forme bannie)");

            // Ban personnel du champion.
            if (personalBan != null && personalBan.matches(species, form)) {
                problems.add(name + " (ban du champion)");
            }

            // Restrictions de catégorie.
            if (!ruleset.allowLegendary() && TypeResolver.isLegendary(p))
                problems.add(name + " (légendaire interdit)");
            if (!ruleset.allowMythical() && TypeResolver.isMythical(p))
                problems.add(name + " (fabuleux interdit)");
            if (!ruleset.allowUltraBeast() && TypeResolver.isUltraBeast(p))
                problems.add(name + " (ultra-chimère interdite)");

            // Objet équipé.
            String item = TypeResolver.heldItemId(p);
            if (item != null && matchesAny(item, ruleset.bannedHeldItems())) {
                problems.add(name + " (objet banni)");
            }

            // Attaques bannies.
            for (String move : TypeResolver.moveIds(p)) {
                if (ruleset.bannedMoves().contains(move)) {
                    problems.add(name + " (attaque bannie : " + move + ")");
                    // Stops at the first banned move, so two banned moves produce one entry naming
                    // whichever comes first in the moveset.
                    break;
                }
            }
        }

        // Null slots are skipped, so a party of only null slots counts as empty.
        if (count == 0) return TeamValidation.fail(List.of("équipe vide"));
        return problems.isEmpty() ? TeamValidation.ok() : TeamValidation.fail(problems);
    }

    /** Vrai si l'id normalisé contient l'une des entrées normalisées de la liste. */
    private static boolean matchesAny(String id, Set<String> banned) {
        String norm = normalize(id);
        for (String b : banned) {
            String bn = normalize(b);
            // Blank entries are skipped because every string contains "". The check is a substring
            // match, e.g. "cobblemon:leftovers" becomes "cobblemonleftovers", which contains
            // "leftovers".
            if (!bn.isEmpty() && norm.contains(bn)) return true;
        }
        return false;
    }

    private static String normalize(String s) {
        // Lowercases with Locale.ROOT and drops every character outside a-z and 0-9, so
        // "Choice-Band" becomes "choiceband"; null becomes "".
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
