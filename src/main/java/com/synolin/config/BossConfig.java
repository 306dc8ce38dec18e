package com.synolin.config;

import java.util.List;

/**
 * Structure des fichiers JSON de config dans config/synolin/bosses/*.json.
 * Chaque fichier définit un boss (son espèce, son spawn, ses lootables).
 */
public class BossConfig {

    public boolean boss;

    /** Espèce du boss. */
    public String species;

    /** Le boss doit-il être spawné shiny ? */
    public boolean shiny;

    /** Échelle du modèle de l'entité boss (1.0 = taille normale). */
    public float size = 1.0f;

    /**
     * Type primaire Cobblemon : par exemple "normal", "fire", "water", "dragon", etc.
     */
    public String primaryType = "normal";

    /**
     * Type secondaire Cobblemon (optionnel, null si absent).
     */
    public String secondaryType = null;

    /**
     * Liste d'attaques assignées au boss.
     */
    public List<String> moves;

    /**
     * Durée du raid en minutes.
     */
    public int duration_minutes = 30;

    /**
     * Gson fills fields by their exact names, so JSON keys must match, snake_case included. Nested
     * objects absent from the file stay null.
     */
    public StatsConfig stats;
    public SpawnConfig spawn;

    /** Limitations : listes de pokémon, items et capacités interdits. */
    public BansConfig bans;

    /** Tables de loot par tier de classement. */
    public LootConfig loot;

    // ----------------------------------------------------------------
    // Sous-structures
    // ----------------------------------------------------------------

    public static class StatsConfig {
        /**
         * Because Gson uses the no-arg constructor, these initializers are defaults for keys
         * missing inside a present "stats" object.
         */
        public int hp = 100_000;
        public int attack = 300;
        public int defense = 300;
        public int sp_attack = 300;
        public int sp_defense = 300;
        public int speed = 150;
    }

    public static class SpawnConfig {
        /** Identifiant du monde : "minecraft:overworld", "minecraft:the_nether", etc. */
        public String world = "minecraft:overworld";
        /**
         * Defaults apply when "spawn" is present but a coordinate key is missing.
         */
        public double x = 0;
        public double y = 64;
        public double z = 0;

        /**
         * Heure de spawn au format "HH:MM".
         */
        public String time = null;
    }

    public static class BansConfig {
        /** Pokémon interdits. */
        public List<String> pokemon;

        /** Items interdits durant le raid. */
        public List<String> items;

        /** Capacités interdites. */
        public List<String> moves;
    }

    public static class LootConfig {
        /**
         * Any tier list is null when its key is absent from the JSON.
         */
        public List<LootEntry> top1;
        public List<LootEntry> top2;
        public List<LootEntry> top3;
        public List<LootEntry> participation;
    }

    public static class LootEntry {
        /**
         * Identifiant de l'item à donner.
         */
        public String item;

        /**
         * Une commande à exécuter.
         * Ex: "give %player% minecraft:diamond 5"
         */
        public String command;

        /** Libellé d'affichage dans le chat. null = identifiant de l'item. */
        public String label;

        /** Probabilité en %. */
        public double chance = 100.0;

        /** Vrai si l'entrée est une commande plutôt qu'un simple item. */
        public boolean isCommand() {
            // An empty command string counts as an item entry.
            return command != null && !command.isEmpty();
        }

        public String getDisplayName() {
            // A label wins, then the item. A command entry with no label shows "???".
            if (label != null && !label.isEmpty()) return label;
            if (item  != null) return item;
            return "???";
        }
    }

    // ----------------------------------------------------------------
    // Utilitaire
    // ----------------------------------------------------------------

    /** Affiche le species capitalisé proprement pour les messages. */
    public String getDisplayName() {
        if (species == null || species.isEmpty()) return "Unknown";
        // Only the first letter is uppercased and the rest lowercased, so "PALKIA" becomes
        // "Palkia". A one-letter species works because substring(1) is empty.
        return species.substring(0, 1).toUpperCase() + species.substring(1).toLowerCase();
    }
}
