// Stand-in for the host: com.cobblemon.mod.common.pokemon.EVs
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.EnumMap;
import java.util.Map;

/** Effort values, 0..252 each. */
public class EVs {
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public void set(Stats stat, int value) {
        values.put(stat, Math.max(0, Math.min(252, value)));
    }

    public int get(Stats stat) {
        return values.getOrDefault(stat, 0);
    }
}
