// Stand-in for the host: com.cobblemon.mod.common.pokemon.Species
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;

/** A species: its id, display name, standard form and other forms, labels ("legendary", "mythical", "ultra_beast"). */
public class Species {
    private final class_2960 resourceIdentifier;
    private final String name;
    private final FormData standardForm = new FormData("Normal");
    private final List<FormData> forms = new ArrayList<>();
    private final Set<String> labels = new HashSet<>();

    public Species(class_2960 resourceIdentifier, String name) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }

    public String getName() {
        return name;
    }

    /** The name as a Showdown id: lowercase letters and digits only. */
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** The forms other than the standard one. */
    public List<FormData> getForms() {
        return forms;
    }

    /** The form of that name (any case), else the standard form. */
    public FormData getFormByName(String formName) {
        for (FormData f : forms) {
            if (f.getName().equalsIgnoreCase(formName)) return f;
        }
        return standardForm;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
