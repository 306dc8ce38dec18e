package com.synolin.dungeon.objective;

/** Type d'objectif de donjon, avec son libellé par défaut. */
public enum ObjectiveType {
    /**
     * Each default label is used when a DungeonObjective gets a null or blank label.
     */
    SECRETS("Trouver les coffres secrets"),
    KILL("Vaincre des Pokémon"),
    MECHANISM("Activer les mécanismes");

    private final String defaultLabel;

    ObjectiveType(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public String defaultLabel() {
        return defaultLabel;
    }
}
