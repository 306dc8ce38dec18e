package com.synolin.champions.team;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/** Interroge un Pokémon Cobblemon pour exposer types, espèce, objet et attaques. */
public final class TypeResolver {

    private TypeResolver() {}

    /** Types (lowercase) d'un Pokémon, sous forme de Set. */
    public static Set<String> typesOf(Pokemon p) {
        Set<String> out = new LinkedHashSet<>();
        for (ElementalType t : p.getTypes()) {
            // The LinkedHashSet keeps type order and collapses a duplicated type.
            out.add(t.getShowdownId().toLowerCase(Locale.ROOT));
        }
        return out;
    }

    public static boolean hasType(Pokemon p, String fourType) {
        // A null fourType never matches. The four type is lowercased here, so callers may pass any
        // case.
        return fourType != null && typesOf(p).contains(fourType.toLowerCase(Locale.ROOT));
    }

    /** Id d'espèce lowercase, ex. "pikachu". */
    public static String speciesId(Pokemon p) {
        return p.getSpecies().showdownId().toLowerCase(Locale.ROOT);
    }

    /** Nom de forme lowercase. */
    public static String formName(Pokemon p) {
        return p.getForm().getName().toLowerCase(Locale.ROOT);
    }

    public static boolean isLegendary(Pokemon p) {
        return p.isLegendary();
    }

    public static boolean isMythical(Pokemon p) {
        return p.isMythical();
    }

    public static boolean isUltraBeast(Pokemon p) {
        return p.isUltraBeast();
    }

    /** Id du registre d'objets Minecraft de l'objet tenu (ou {@code null}). */
    public static String heldItemId(Pokemon p) {
        class_1799 s = p.heldItem();
        // An empty stack counts as no item, so RuleEngine skips the item check.
        if (s == null || s.method_7960()) return null;
        // The item's registry id as text ("namespace:path"), lowercased for the substring ban
        // check.
        return class_7923.field_41178.method_10221(s.method_7909()).toString().toLowerCase(Locale.ROOT);
    }

    /** Noms lowercase des attaques du moveset d'un Pokémon. */
    public static Set<String> moveIds(Pokemon p) {
        Set<String> out = new LinkedHashSet<>();
        for (Move m : p.getMoveSet().getMoves()) {
            // Null moves or names are skipped. Duplicate names collapse in the set.
            if (m == null || m.getName() == null) continue;
            out.add(m.getName().toLowerCase(Locale.ROOT));
        }
        return out;
    }
}
