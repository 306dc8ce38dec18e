// Stand-in for the host: com.cobblemon.mod.common.api.pokemon.PokemonSpecies
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_2960;

/** The species registry. A species is made on first lookup of a valid id ("pikachu" means "cobblemon:pikachu"). */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static final Map<String, Species> BY_ID = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    /**
     * Null for a blank name or one that is not a valid identifier. A species made here has the normal type until
     * the host gives it others, since every species has a primary type.
     */
    public static Species getByName(String name) {
        if (name == null || name.isBlank()) return null;
        String text = name.trim().toLowerCase(Locale.ROOT);
        class_2960 id = class_2960.method_12829(text.contains(":") ? text : "cobblemon:" + text);
        if (id == null) return null;
        return BY_ID.computeIfAbsent(id.toString(), k -> {
            String path = k.substring(k.indexOf(':') + 1);
            Species species = new Species(id, path.substring(0, 1).toUpperCase(Locale.ROOT) + path.substring(1));
            species.getStandardForm().getTypes().add(ElementalType.get("normal"));
            return species;
        });
    }

    /**
     * Applies the species addition files (any *.json under a species_additions folder below root):
     * {target, forms:[{name, aspects[], baseStats{hp, attack, ...}}]}.
     */
    public void loadAdditions(Path root) throws IOException {
        if (!Files.isDirectory(root)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".json") && p.toString().contains("species_additions")).sorted().toList();
        }
        for (Path file : files) {
            JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            Species species = o.has("target") ? getByName(o.get("target").getAsString()) : null;
            if (species == null || !o.has("forms")) continue;
            for (JsonElement e : o.getAsJsonArray("forms")) {
                JsonObject fo = e.getAsJsonObject();
                String formName = fo.get("name").getAsString();
                FormData form = species.getFormByName(formName);
                if (form == species.getStandardForm()) {
                    form = new FormData(formName);
                    species.getForms().add(form);
                }
                form.getAspects().clear();
                if (fo.has("aspects")) {
                    for (JsonElement a : fo.getAsJsonArray("aspects")) form.getAspects().add(a.getAsString());
                }
                if (fo.has("baseStats")) {
                    for (Map.Entry<String, JsonElement> s : fo.getAsJsonObject("baseStats").entrySet()) {
                        form.getBaseStats().put(Stats.valueOf(s.getKey().toUpperCase(Locale.ROOT)), s.getValue().getAsInt());
                    }
                }
            }
        }
    }
}
