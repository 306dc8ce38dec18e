// Stand-in for the host: com.cobblemon.mod.common.api.pokemon.stats.Stats
package com.cobblemon.mod.common.api.pokemon.stats;

/** The six permanent stats. */
public enum Stats {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED
}
