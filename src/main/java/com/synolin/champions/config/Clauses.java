package com.synolin.champions.config;

/**
 * Drapeaux de clauses de combat.
 *
 * @param sleep   clause sleep
 * @param ohko    clause one-hit-KO
 * @param evasion clause d'évasion
 * @param item    clause d'objet
 */
public record Clauses(boolean sleep, boolean ohko, boolean evasion, boolean item) {

    /** Combinaison stricte : une clause est active si l'un ou l'autre l'active. */
    public Clauses stricterWith(Clauses other) {
		// A missing other side leaves clauses unchanged; otherwise a clause is on if either side
		// turns it on.
		if (other == null) return this;
		return new Clauses(sleep || other.sleep, ohko || other.ohko,
				evasion || other.evasion, item || other.item);
	}
}
