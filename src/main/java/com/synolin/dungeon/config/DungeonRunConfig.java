package com.synolin.dungeon.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.dungeon.gen.Rarity;

import java.util.ArrayList;
import java.util.List;

/**
 * Données d'une config de donjon pour une rareté : boss (espèce/niveau/taille/shiny), mobs sauvages
 * et butin ({@code rewards} et {@code chestLoot}). Parsé du JSON de l'éditeur.
 */
public final class DungeonRunConfig {

    /** Boss du tier. {@code null} si le tier n'a pas de section boss. */
    public record Boss(String species, int level, float size, boolean shiny) {}

    /** Mob sauvage à spawner dans les salles. */
    public record Mob(String species, int levelMin, int levelMax) {}

    /** Entrée de butin (commune aux {@code rewards} de rareté et aux {@code chestLoot}). */
    public record Reward(String item, int qty, double chance) {}

    private final String name;
    private final Boss boss;
    private final List<Mob> mobs;
    private final List<Reward> rewards;
    private final List<Reward> chestLoot;

    /**
     * Private: parse is the only producer, and it always passes freshly built lists.
     */
    private DungeonRunConfig(String name, Boss boss, List<Mob> mobs,
                             List<Reward> rewards, List<Reward> chestLoot) {
        this.name = name;
        this.boss = boss;
        this.mobs = mobs;
        this.rewards = rewards;
        this.chestLoot = chestLoot;
    }

    public String name() { return name; }
    public Boss boss() { return boss; }
    public List<Mob> mobs() { return mobs; }
    public List<Reward> rewards() { return rewards; }
    public List<Reward> chestLoot() { return chestLoot; }

    /**
     * Parse la structure par rareté de l'éditeur ({@code {name, tiers:{<RARITY>:{...}}}}) et extrait le
     * tier {@code tier}. Retourne {@code null} si le tier est absent ou si le JSON est invalide.
     */
    public static DungeonRunConfig parse(String json, Rarity tier) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            String name = root.has("name") ? root.get("name").getAsString() : "";
            JsonObject tiers = root.has("tiers") ? root.getAsJsonObject("tiers") : null;
            // The tier key must match the enum constant name exactly, case included.
            if (tiers == null || !tiers.has(tier.name())) return null;
            JsonObject t = tiers.getAsJsonObject(tier.name());

            Boss boss = null;
            if (t.has("boss")) {
                JsonObject b = t.getAsJsonObject("boss");
                // Missing fields default to species "charizard", level 60, size 2.5 and not shiny.
                // The size is read from the JSON key "hpMult".
                boss = new Boss(
                        str(b, "species", "charizard"),
                        intt(b, "level", 60),
                        (float) dbl(b, "hpMult", 2.5),
                        b.has("shiny") && b.get("shiny").getAsBoolean());
            }

            List<Mob> mobs = new ArrayList<>();
            if (t.has("mobs")) {
                for (JsonElement el : t.getAsJsonArray("mobs")) {
                    JsonObject m = el.getAsJsonObject();
                    String sp = str(m, "species", "");
                    // A mob without a species is skipped. The levels default to 5 and 15.
                    if (sp.isBlank()) continue;
                    mobs.add(new Mob(sp, intt(m, "levelMin", 5), intt(m, "levelMax", 15)));
                }
            }

            List<Reward> rewards = parseRewards(t, "rewards");
            List<Reward> chestLoot = parseRewards(t, "chestLoot");
            return new DungeonRunConfig(name, boss, mobs, rewards, chestLoot);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Limite de temps configurée du donjon, en <b>secondes</b>. Lit le champ racine
     * {@code timeLimit} de l'éditeur, exprimé en <i>minutes</i> (niveau donjon, pas par rareté).
     * Retourne {@code 0} si non défini (illimité). Robuste à un JSON cassé.
     */
    public static int timeLimitSeconds(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            int minutes = root.has("timeLimit") ? root.get("timeLimit").getAsInt() : 0;
            // Minutes to seconds, e.g. timeLimit 15 gives 900. A negative value counts as 0,
            // meaning unlimited.
            return Math.max(0, minutes) * 60;
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<Reward> parseRewards(JsonObject t, String key) {
        List<Reward> out = new ArrayList<>();
        if (!t.has(key)) return out;
        for (JsonElement el : t.getAsJsonArray(key)) {
            JsonObject r = el.getAsJsonObject();
            String item = str(r, "item", "");
            // Entries without an item are dropped. qty defaults to 1 and chance to 100.
            if (item.isBlank()) continue;
            out.add(new Reward(item, intt(r, "qty", 1), dbl(r, "chance", 100)));
        }
        return out;
    }

    /**
     * An explicit JSON null counts as present and throws here. parse turns that into a null
     * result.
     */
    private static String str(JsonObject o, String k, String def) {
        return o.has(k) ? o.get(k).getAsString() : def;
    }

    private static int intt(JsonObject o, String k, int def) {
        return o.has(k) ? o.get(k).getAsInt() : def;
    }

    private static double dbl(JsonObject o, String k, double def) {
        return o.has(k) ? o.get(k).getAsDouble() : def;
    }
}
