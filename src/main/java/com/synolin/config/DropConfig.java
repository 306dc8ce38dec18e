package com.synolin.config;

import java.util.List;

/**
 * Structure des fichiers JSON de drops dans config/synolin/drops/*.json.
 */
public class DropConfig {
    /** Restriction de monde optionnelle (ex: "minecraft:overworld"). */
    public String world;

    /** Liste d'espèces de Pokémon qui justifient le drop. */
    public List<String> pokemon;

    /** Liste de types de Pokémon qui justifient le drop. */
    public List<String> pokemonType;

    /** Déclencheur du drop. */
    public String trigger;

    /** Identifiant de l'item à donner. (ex: "minecraft:diamond") */
    public String item;
    
    /** Commande à exécuter. */
    public String command;

    /** Quantité. */
    public int count;

    /** Probabilité de chute sur 100. */
    public double chance;

    /**
     * Description/Libellé d'affichage.
     */
    public String label;
}
