package com.synolin.champions.config;

import java.util.Collection;
import java.util.Map;

/** Bloc {@code shop} de {@code config.yml} : id -> item. */
public record ShopConfig(Map<String, ShopItem> items) {

    /** Item à l'ID, ou {@code null} si absent. */
    public ShopItem item(String id) {
        // Lookup is case-sensitive because item ids keep their config case; a null id returns
        // null.
        return id == null ? null : items.get(id);
    }

    /** Tous les items dans l'ordre déclaré. */
    public Collection<ShopItem> all() {
        return items.values();
    }
}
