package com.synolin.champions.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Profil persistant d'un joueur dans le module Pokémon Champions :
 * points de classement, stats par type, achats, cooldowns.
 */
public final class PlayerProfile {

    // ═══ Stats par type ═══

    public static final class TypeStats {
        public int wins;
        public int losses;
        public int classicWins;
    }

    // ═══ Achats ═══

    public static final class Purchase {
        public int total;
        public int week;
    }

    // ═══ Champs persistés ═══

    private UUID uuid;
    private String name;

    /** Points de classement (total). Ne descend jamais sous 0 via addPoints. */
    private int points;
    /** Points gagnés dans la semaine courante (remis à zéro par rolloverWeek). */
    private int weeklyPoints;
    /** Ancre de la semaine courante. */
    private long weekAnchor;
    /** Matchs de titre déjà joués cette semaine. */
    private int titleBattlesThisWeek;

    private final Map<String, TypeStats> statsByType = new HashMap<>();
    /** itemId → achats. */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /** clé de cooldown → epoch millis de fin. */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /** Points arrachés à chaque adversaire cette semaine. Clé = UUID de l'adversaire (String). */
    private final Map<String, Integer> weeklyPointsVsOpponent = new HashMap<>();

    private PlayerProfile() { }

    public PlayerProfile(UUID uuid, String name, long weekAnchor) {
        this.uuid = uuid;
        this.name = name;
        this.weekAnchor = weekAnchor;
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public void setName(String name) { this.name = name; }

    public int points() { return points; }
    public int weeklyPoints() { return weeklyPoints; }
    public long weekAnchor() { return weekAnchor; }
    public int titleBattlesThisWeek() { return titleBattlesThisWeek; }

    /**
     * Ajoute (ou soustrait) des points de classement.
     * Seuls les gains positifs incrémentent aussi le bilan hebdomadaire ;
     * les pénalités ne font que réduire les points totaux.
     */
    public void addPoints(int delta) {
        // Clamped at 0: with 5 points and a delta of -8 the total becomes 0, and the weekly total
        // is unchanged.
        this.points = Math.max(0, this.points + delta);
        if (delta > 0) {
            // Only gains count for the week. Points that the clamp cuts off never reduce
            // weeklyPoints.
            this.weeklyPoints += delta;
        }
    }

    /**
     * Modifie les points totaux SANS toucher au bilan hebdomadaire.
     */
    public void adjustPointsRaw(int delta) {
        // For corrections that must not affect the weekly ranking. The total is still clamped at
        // 0.
        this.points = Math.max(0, this.points + delta);
    }

    public void incrementTitleBattlesThisWeek() { this.titleBattlesThisWeek++; }

    // ═══ Stats par type ═══

    public TypeStats stats(String typeId) {
        // A read also creates and stores an empty entry, so allStats() can list types with no
        // matches.
        return statsByType.computeIfAbsent(typeId, k -> new TypeStats());
    }

    /**
     * Returns the live map: changes made through it change this profile.
     */
    public Map<String, TypeStats> allStats() { return statsByType; }

    public int totalWins() {
        int w = 0;
        for (TypeStats s : statsByType.values()) w += s.wins;
        return w;
    }

    public int totalLosses() {
        int l = 0;
        for (TypeStats s : statsByType.values()) l += s.losses;
        return l;
    }

    // ═══ Achats ═══

    public Purchase purchase(String itemId) {
        // Like stats(), this creates and stores a zeroed entry on first access.
        return purchases.computeIfAbsent(itemId, k -> new Purchase());
    }

    // ═══ Cooldowns ═══

    public boolean onCooldown(String key, long nowMs) {
        Long until = cooldowns.get(key);
        // A cooldown whose end equals nowMs counts as over.
        return until != null && until > nowMs;
    }

    /** Millisecondes restantes avant la fin du cooldown (0 si absent ou déjà écoulé). */
    public long cooldownRemainingMs(String key, long nowMs) {
        Long until = cooldowns.get(key);
        // Example: until 10_000 and now 7_500 give 2_500; now 12_000 gives 0.
        return until == null ? 0 : Math.max(0, until - nowMs);
    }

    public void setCooldown(String key, long untilMs) {
        // Overwrites any previous end, even a later one, so an earlier untilMs shortens the
        // cooldown.
        cooldowns.put(key, untilMs);
    }

    // ═══ Duel weekly — points arrachés par adversaire ═══

    /** Points hebdomadaires déjà gagnés en battant cet adversaire. */
    public int weeklyPointsVsOpponent(UUID opponent) {
        // Keyed by the UUID string, the same key addWeeklyPointsVsOpponent writes. opponent must
        // not be null.
        return weeklyPointsVsOpponent.getOrDefault(opponent.toString(), 0);
    }

    /** Accumule des points gagnés contre cet adversaire cette semaine. */
    public void addWeeklyPointsVsOpponent(UUID opponent, int delta) {
        // Sums into the existing value. A negative delta lowers it.
        weeklyPointsVsOpponent.merge(opponent.toString(), delta, Integer::sum);
    }

    // ═══ Rollover semaine ═══

    /**
     * Met à jour l'ancre de la semaine. Si la semaine a basculé, remet à zéro
     * les points hebdo, les duels de titre, les achats hebdo et les points par adversaire.
     * @return vrai si une réinitialisation a eu lieu
     */
    public boolean rolloverWeek(long newAnchor) {
        // Any anchor different from the stored one resets, not only a later one. Calling again
        // with the same anchor does nothing.
        if (newAnchor == weekAnchor) return false;
        this.weekAnchor = newAnchor;
        this.weeklyPoints = 0;
        this.titleBattlesThisWeek = 0;
        this.weeklyPointsVsOpponent.clear();
        // Only the weekly purchase counts are reset. Totals, cooldowns and per-type stats carry
        // over.
        for (Purchase p : purchases.values()) p.week = 0;
        return true;
    }
}
