/*
 * Holds one parsed configuration snapshot: the loader builds it once from YAML, and callers read
 * each section through the accessors. The type map is copied and wrapped read-only, so later
 * changes to the caller's map never reach it. The section records are stored as they are passed
 * in.
 */
package com.synolin.champions.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vue immuable et typée de {@code config.yml} du Champions Module.
 */
public final class ChampionsConfig {

    private final boolean debug;
    private final Map<String, ChampionType> types;
    private final PointsConfig points;
    private final ChallengeConfig challenge;
    private final TitleConfig title;
    private final AntiAbuseConfig antiAbuse;
    private final RulesConfig rules;
    private final ShopConfig shop;
    private final ArenaConfig arenas;

    public ChampionsConfig(
            boolean debug, Map<String, ChampionType> types, PointsConfig points, ChallengeConfig challenge,
            TitleConfig title, AntiAbuseConfig antiAbuse, RulesConfig rules, ShopConfig shop, ArenaConfig arenas) {
        this.debug = debug;
        // The LinkedHashMap copy keeps the declared order of types. Keys must already be lower
        // case, as the loader makes them, because type() lowercases the query before the lookup.
        this.types = Collections.unmodifiableMap(new LinkedHashMap<>(types));
        this.points = points;
        this.challenge = challenge;
        this.title = title;
        this.antiAbuse = antiAbuse;
        this.rules = rules;
        this.shop = shop;
        this.arenas = arenas;
    }

    public boolean debug() {
        return debug;
    }

    public Map<String, ChampionType> types() {
        return types;
    }

    public PointsConfig points() {
        return points;
    }

    public ChallengeConfig challenge() {
        return challenge;
    }

    public TitleConfig title() {
        return title;
    }

    public AntiAbuseConfig antiAbuse() {
        return antiAbuse;
    }

    public RulesConfig rules() {
        return rules;
    }

    public ShopConfig shop() {
        return shop;
    }

    public ArenaConfig arenas() {
        return arenas;
    }

    /** Recherche un type par id (insensible à la casse). */
    public ChampionType type(String id) {
        // A null id gives null instead of throwing. For example, "Classic" and "CLASSIC" both
        // resolve to the key "classic".
        return id == null ? null : types.get(id.toLowerCase(Locale.ROOT));
    }

    /** {@code true} si le type existe ET est actif. */
    public boolean isActive(String id) {
        ChampionType t = type(id);
        return t != null && t.active();
    }
}
