package com.synolin.grade.config;

import java.util.Map;

/** Messages du module Grade (YAML), avec %placeholders% et &amp; → § . Defaults codés en dur. */
public final class GradeMessages {

    /**
     * Used when the loaded map has no entry for a key.
     */
    private static final Map<String, String> DEFAULTS = Map.of(
        "rankup_success",      "&a[Grade] Félicitations %player%, vous êtes maintenant %grade% !",
        "rankup_broadcast",    "&e%player% est passé au grade %grade% !",
        "rankup_requirements", "&c[Grade] Vous ne remplissez pas tous les prérequis.",
        "rankup_max",          "&e[Grade] Vous avez déjà atteint le grade maximum.",
        "rankup_busy",         "&c[Grade] Un passage de grade est déjà en cours.",
        "reload_ok",           "&a[Grade] Configuration rechargée."
    );

    private final Map<String, String> messages;

    public GradeMessages(Map<String, String> messages) {
        this.messages = messages;
    }

    public static GradeMessages defaults() {
        // An empty map makes every lookup fall back to DEFAULTS.
        return new GradeMessages(Map.of());
    }

    /**
     * Renvoie le message traduit (clé courte, ex: {@code "rankup_success"}),
     * avec &amp; → § et les {@code %placeholders%} remplacés. Retourne la clé
     * brute si aucun message n'est défini.
     */
    public String get(String key, Map<String, String> placeholders) {
        // Lookup order is the loaded message, then the built-in default, then the key itself.
        String template = messages.getOrDefault(key, DEFAULTS.getOrDefault(key, key));
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            template = template.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        // Done after substitution, so an '&' inside a placeholder value also becomes '§'.
        return template.replace('&', '§');
    }
}
