/*
 * Keeps at most one Champion per type, keyed by the type id lowercased with Locale.ROOT, so "Fire"
 * and "fire" share one slot. init loads champions.json and must run first: until then file is null
 * and save writes nothing, so changes stay in memory only. Each setChampion or remove rewrites the
 * whole file through save.
 */
package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.synolin.champions.data.Champion;
import com.synolin.champions.data.storage.JsonStorage;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the current champion (or open title) per type and handles JSON persistence.
 * File: champions.json in the base directory.
 */
public final class ChampionManager {

    /**
     * The TypeToken keeps the ArrayList<Champion> element type, which erasure would otherwise drop
     * at runtime.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Champion>>() {}.getType();

    private final Map<String, Champion> byType = new ConcurrentHashMap<>();
    private Path file;

    public void init(Path baseDir) {
        this.file = baseDir.resolve("champions.json");
        List<Champion> loaded = JsonStorage.read(file, LIST_TYPE, ArrayList::new);
        byType.clear();
        for (Champion c : loaded) {
            // Entries that are null or have no type id are skipped. If two ids match after
            // lowercasing, the later entry replaces the earlier one.
            if (c != null && c.typeId() != null) {
                byType.put(c.typeId().toLowerCase(Locale.ROOT), c);
            }
        }
    }

    public Champion get(String typeId) {
        return typeId == null ? null : byType.get(typeId.toLowerCase(Locale.ROOT));
    }

    public boolean isChampion(UUID uuid, String typeId) {
        Champion c = get(typeId);
        // This is false when the type has no champion, including a null typeId, because get
        // returns null then.
        return c != null && c.playerUuid().equals(uuid);
    }

    /** Type the given player currently holds, or null. */
    public String championTypeOf(UUID uuid) {
        // If a player holds several types, this returns whichever one the iteration reaches first.
        // ConcurrentHashMap gives no fixed order.
        for (Champion c : byType.values()) {
            if (c.playerUuid().equals(uuid)) return c.typeId();
        }
        return null;
    }

    public Champion setChampion(String typeId, UUID uuid, long nowMs) {
        // The lowercased id is stored in the Champion too, so typeId() on stored entries is always
        // normalized. Any previous champion for the type is replaced.
        Champion c = new Champion(typeId.toLowerCase(Locale.ROOT), uuid, nowMs);
        byType.put(typeId.toLowerCase(Locale.ROOT), c);
        save();
        return c;
    }

    /** Opens the title for a type (no champion). */
    public Champion remove(String typeId) {
        // This still saves when nothing was removed, and then returns null.
        Champion removed = byType.remove(typeId.toLowerCase(Locale.ROOT));
        save();
        return removed;
    }

    public Collection<Champion> all() {
        // This is the map's live view, not a copy, so it reflects later changes.
        return byType.values();
    }

    public void save() {
        // The values are copied first, so the write works on a snapshot rather than the live map.
        if (file != null) JsonStorage.write(file, new ArrayList<>(byType.values()));
    }
}
