package com.synolin.jobs.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration de progression d'un métier : xp de base + multiplicateurs (→ {@link #curve()})
 * et la table des actions xp.
 */
public final class JobXpConfig {
    private final int xpBase;
    private final LevelCurve curve;
    private final Map<String, XpAction> actions;

    public JobXpConfig(int xpBase, LevelCurve curve, Map<String, XpAction> actions) {
        this.xpBase = xpBase;
        this.curve = curve;
        // The LinkedHashMap copy keeps the YAML order of actions. Callers only get a read-only
        // view.
        this.actions = Collections.unmodifiableMap(new LinkedHashMap<>(actions));
    }

    public int xpBase() { return xpBase; }

    public LevelCurve curve() { return curve; }

    public Map<String, XpAction> actions() { return actions; }

    /** XP accordé pour une clé d'action (0 si absente de la config). */
    public int xpFor(String actionId) {
        XpAction a = actions.get(actionId);
        return a == null ? 0 : a.xp();
    }
}
