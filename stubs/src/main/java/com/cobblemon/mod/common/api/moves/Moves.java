// Stand-in for the host: com.cobblemon.mod.common.api.moves.Moves
package com.cobblemon.mod.common.api.moves;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The move registry: a template is made on first lookup of its id ("Close Combat" and "closecombat" are one move). */
public final class Moves {
    public static final Moves INSTANCE = new Moves();
    private static final Map<String, MoveTemplate> BY_ID = new ConcurrentHashMap<>();

    private Moves() {
    }

    /** Null for a name with no letter or digit. */
    public static MoveTemplate getByName(String name) {
        if (name == null) return null;
        String id = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return id.isEmpty() ? null : BY_ID.computeIfAbsent(id, MoveTemplate::new);
    }
}
