// Stand-in for the host: com.cobblemon.mod.common.pokemon.FormData
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** One form of a species: its name, the aspects that select it, its types and base stats. */
public class FormData {
    private final String name;
    private final List<String> aspects = new ArrayList<>();
    private final List<ElementalType> types = new ArrayList<>();
    private final Map<Stats, Integer> baseStats = new EnumMap<>(Stats.class);

    public FormData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    /** Primary type first; empty when the form gives none (the standard form's then apply). */
    public List<ElementalType> getTypes() {
        return types;
    }

    public Map<Stats, Integer> getBaseStats() {
        return baseStats;
    }
}
