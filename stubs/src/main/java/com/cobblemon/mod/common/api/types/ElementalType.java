// Stand-in for the host: com.cobblemon.mod.common.api.types.ElementalType
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** One of the eighteen types; its Showdown id is its lowercase name ("fire"). */
public final class ElementalType {
    private static final Map<String, ElementalType> ALL = new LinkedHashMap<>();

    static {
        for (String n : new String[]{"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            ALL.put(n, new ElementalType(n));
        }
    }

    private final String showdownId;

    private ElementalType(String showdownId) {
        this.showdownId = showdownId;
    }

    /** The type named (any case), or null for a name that is not a type. */
    public static ElementalType get(String name) {
        return name == null ? null : ALL.get(name.trim().toLowerCase(Locale.ROOT));
    }

    public String getShowdownId() {
        return showdownId;
    }

    @Override
    public String toString() {
        return showdownId;
    }
}
