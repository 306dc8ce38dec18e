/*
 * Keeps one arena per type in memory, keyed by the lower-cased type id, and mirrors it to
 * arenas.json, which init loads and every change rewrites whole. Until init sets the file, changes
 * stay in memory and save writes nothing.
 */
package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.synolin.champions.data.Arena;
import com.synolin.champions.data.storage.JsonStorage;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Maintient l'enregistrement des arènes (une par type). */
public final class ArenaManager {

    private static final Type LIST_TYPE = new TypeToken<ArrayList<Arena>>() { }.getType();

    private final Map<String, Arena> byType = new ConcurrentHashMap<>();
    private Path file;

    public void init(Path baseDir) {
        this.file = baseDir.resolve("arenas.json");
        List<Arena> loaded = JsonStorage.read(file, LIST_TYPE, ArrayList::new);
        // Clearing first makes a second init replace the map rather than merge into it.
        byType.clear();
        for (Arena a : loaded) {
            // Entries without a type id are skipped; if two share an id in any case, the later one
            // wins.
            if (a == null || a.typeId() == null) continue;
            byType.put(a.typeId().toLowerCase(Locale.ROOT), a);
        }
    }

    public Arena getOrCreate(String typeId) {
        // Arena::new receives the lower-cased key, so a created arena stores its type id in lower
        // case.
        return byType.computeIfAbsent(typeId.toLowerCase(Locale.ROOT), Arena::new);
    }

    public Arena get(String typeId) {
        return typeId == null ? null : byType.get(typeId.toLowerCase(Locale.ROOT));
    }

    /** Une arène n'est jouable que si ouverte ET qu'un emplacement a été défini. */
    public boolean isOpen(String typeId) {
        Arena a = get(typeId);
        return a != null && a.open() && a.placed();
    }

    public void setOpen(String typeId, boolean open) {
        getOrCreate(typeId).setOpen(open);
        save();
    }

    public void setLocation(String typeId, String worldKey, double x, double y, double z) {
        getOrCreate(typeId).setLocation(worldKey, x, y, z);
        save();
    }

    public void save() {
        // Writes a snapshot list of the current values.
        if (file != null) JsonStorage.write(file, new ArrayList<>(byType.values()));
    }
}
